/*
 * Saves and restores a Weibo OAuth token in the private preferences file com_weibo_sdk_android,
 * under the keys uid, access_token and expires_in. readAccessToken always builds a new token
 * object. If nothing was saved, its uid and token are empty strings and its expiry time is 0.
 */
package com.bralazo.mengwushe.blog;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存新浪微博的 token
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor _editor = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		_editor.putString("uid", token.getUid());
		_editor.putString("access_token", token.getToken());
		_editor.putLong("expires_in", token.getExpiresTime());
		_editor.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken _token = new Oauth2AccessToken();
		SharedPreferences _sp = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		_token.setUid(_sp.getString("uid", ""));
		_token.setToken(_sp.getString("access_token", ""));
		_token.setExpiresTime(_sp.getLong("expires_in", 0));
		return _token;
	}
}
