// Stand-in for the QQ sign-in SDK's UserInfo: no QQ service here; it answers the stand-in account of Tencent.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		JSONObject _json = new JSONObject();
		try {
			_json.put("nickname", Tencent.accountNickname);
			_json.put("gender", Tencent.accountGender);
			_json.put("province", Tencent.accountProvince);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This answers synchronously, while the real getUserInfo request is asynchronous.
		listener.onComplete(_json);
	}
}
