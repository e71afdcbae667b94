// Stand-in for the Weibo SDK's UsersAPI: no Weibo service here; show answers the stand-in account of SsoHandler.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	public void show(long uid, RequestListener listener) {
		JSONObject _json = new JSONObject();
		try {
			_json.put("idstr", String.valueOf(uid));
			_json.put("screen_name", SsoHandler.accountScreenName);
			_json.put("gender", SsoHandler.accountGender);
			_json.put("province", SsoHandler.accountProvince);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This calls back synchronously, while the real request runs asynchronously.
		listener.onComplete(_json.toString());
	}
}
