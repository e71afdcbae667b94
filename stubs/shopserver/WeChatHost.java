/*
 * 代替微信的登录主机 (api.weixin.qq.com, 不可得; 登录服务不重建): 由商城服务器替身的进程在同一端口回答
 * sns/oauth2/access_token (微信替身交给 app 的 code -> access_token 和 openid) 和
 * sns/userinfo (该 openid 的昵称、性别、省份). 授权的是手机上登录着的微信账号 account, 测试可以改.
 */
package shopserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatHost {

	public String account = "WX0001";// 手机上登录着的微信账号 (openid)

	private final Map<String, String[]> _accounts = new HashMap<String, String[]>();// openid -> 昵称, 性别, 省份
	private final Set<String> _codes = new HashSet<String>();// 用过的 code, 每个只能换一次
	private final Map<String, String> _tokens = new HashMap<String, String>();// access_token -> openid

	WeChatHost() {
		_accounts.put("WX0001", new String[] { "微信用户", "1", "广东" });
		_accounts.put("WX0002", new String[] { "小萌", "2", "浙江" });
	}

	// 不是微信的接口时为 null
	JSONObject answer(String path, Map<String, String> q) throws JSONException {
		switch (path) {
		case "sns/oauth2/access_token":
			String code = q.getOrDefault("code", "");
			// Unlike WeChat, which also requires appid, secret and grant_type, this stub checks
			// only the code.
			if (code.equals("") || !_accounts.containsKey(account) || !_codes.add(code)) {
				return error(40029, "invalid code");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			// Tokens here never expire, despite the reported 7200 seconds.
			_tokens.put(token, account);
			return new JSONObject().put("access_token", token).put("expires_in", 7200).put("openid", account);
		case "sns/userinfo":
			String openid = q.getOrDefault("openid", "");
			if (!openid.equals(_tokens.get(q.get("access_token")))) {
				return error(40001, "invalid credential");
			}
			String[] a = _accounts.get(openid);
			return new JSONObject().put("openid", openid).put("nickname", a[0]).put("sex", Integer.parseInt(a[1]))
					.put("province", a[2]);
		default:
			return null;
		}
	}

	private static JSONObject error(int code, String msg) throws JSONException {
		return new JSONObject().put("errcode", code).put("errmsg", msg);
	}
}
