// Stand-in for the Weibo SDK's Oauth2AccessToken: a signed-in account's uid, token and expiry time.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String _uid = "";
	private String _token = "";
	private long _expiresTime;

	// expires_in 是秒数
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		if (values == null) {
			return null;
		}
		Oauth2AccessToken _access = new Oauth2AccessToken();
		_access.setUid(values.getString("uid"));
		_access.setToken(values.getString("access_token"));
		String _expires = values.getString("expires_in");
		if (!TextUtils.isEmpty(_expires)) {
			_access.setExpiresTime(System.currentTimeMillis() + Long.parseLong(_expires) * 1000);
		}
		return _access;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(_token) && System.currentTimeMillis() < _expiresTime;
	}

	public String getUid() {
		return _uid;
	}

	public void setUid(String uid) {
		_uid = uid;
	}

	public String getToken() {
		return _token;
	}

	public void setToken(String token) {
		_token = token;
	}

	public long getExpiresTime() {
		return _expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		_expiresTime = expiresTime;
	}
}
