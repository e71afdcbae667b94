// Stand-in for the QQ sign-in SDK's Tencent class: no QQ service here; login hands the listener the stand-in account at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	// 登录的替身账号，测试可以改
	public static String accountOpenId = "qq_openid_1";
	public static String accountToken = "qq_token_1";
	public static String accountNickname = "qquser";
	public static String accountGender = "男";
	public static String accountProvince = "广东";

	private String _openId;
	private String _token;
	private long _expiresTime;
	private QQToken _qqToken = new QQToken();

	/**
	 * appId and context are ignored here, whereas the real SDK builds its instance for the given
	 * app id.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return _token != null && _token.length() > 0 && _openId != null
				&& System.currentTimeMillis() < _expiresTime;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		JSONObject _json = new JSONObject();
		try {
			_json.put("openid", accountOpenId);
			_json.put("access_token", accountToken);
			_json.put("expires_in", "7776000");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listener.onComplete(_json);
	}

	public void setAccessToken(String token, String expiresIn) {
		_token = token;
		_expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		_openId = openId;
	}

	public QQToken getQQToken() {
		return _qqToken;
	}

	public void logout(Context context) {
		_token = null;
		_openId = null;
		_expiresTime = 0;
	}

	// 登录结果已经直接交给了 listener，这里没有要处理的
	public static boolean onActivityResultData(int requestCode, int resultCode,
			Intent data, IUiListener listener) {
		return false;
	}
}
