// Stand-in for the Weibo SDK's SsoHandler: no Weibo service here; authorize hands the listener the stand-in account
// at once (its fields below, which a test may change).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	// 登录的替身账号
	public static String accountUid = "1000001";
	public static String accountToken = "wb_token_1";
	public static String accountScreenName = "wbuser";
	public static String accountGender = "m";
	public static String accountProvince = "44";

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public static Bundle accountBundle() {
		Bundle _values = new Bundle();
		_values.putString("uid", accountUid);
		_values.putString("access_token", accountToken);
		_values.putString("expires_in", "7776000");
		return _values;
	}

	public void authorize(WeiboAuthListener listener) {
		listener.onComplete(accountBundle());
	}

	// 结果已经直接交给了 listener
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
