// Stand-in for the WeChat SDK's WXAPIFactory: no WeChat service here; a request is answered OK at once by starting
// the app's <package>.wxapi.WXEntryActivity with the response, as WeChat does, and handleIntent reads it back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	/**
	 * appId and checkSignature are ignored here, whereas the real SDK uses the app id when it
	 * calls WeChat.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				String _pkg = context.getPackageName();
				Intent _intent = new Intent();
				_intent.setClassName(_pkg, _pkg + ".wxapi.WXEntryActivity");
				_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				_intent.putExtra("wx_errcode", BaseResp.ErrCode.ERR_OK);
				_intent.putExtra("wx_transaction", req.transaction);
				if (req instanceof SendAuth.Req) {
					_intent.putExtra("wx_code", "wxcode" + System.currentTimeMillis());
				}
				context.startActivity(_intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("wx_errcode")) {
					return false;
				}
				BaseResp _resp;
				if (intent.hasExtra("wx_code")) {
					SendAuth.Resp _auth = new SendAuth.Resp();
					_auth.code = intent.getStringExtra("wx_code");
					_resp = _auth;
				} else {
					_resp = new BaseResp();
				}
				_resp.errCode = intent.getIntExtra("wx_errcode", BaseResp.ErrCode.ERR_OK);
				_resp.transaction = intent.getStringExtra("wx_transaction");
				handler.onResp(_resp);
				return true;
			}
		};
	}
}
