// Stand-in for the Weibo SDK's WeiboShareSDK: no Weibo service here; a share without a token first signs in the
// stand-in account (listener.onComplete), then the OK result comes back as Weibo sends it: a new intent to the
// sharing activity (onNewIntent), which handleWeiboResponse turns into onResponse.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
					AuthInfo authInfo, String token, WeiboAuthListener listener) {
				if (TextUtils.isEmpty(token) && listener != null) {
					listener.onComplete(SsoHandler.accountBundle());
				}
				Intent _intent = new Intent(activity, activity.getClass());
				_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				_intent.putExtra("wb_errcode", WBConstants.ErrorCode.ERR_OK);
				activity.startActivity(_intent);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra("wb_errcode")) {
					return false;
				}
				BaseResponse _resp = new BaseResponse();
				_resp.errCode = intent.getIntExtra("wb_errcode", WBConstants.ErrorCode.ERR_FAIL);
				handler.onResponse(_resp);
				return true;
			}
		};
	}
}
