// Stand-in for the Weibo SDK's AuthInfo: the app's key, callback page and scope; the stand-in needs none of them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
