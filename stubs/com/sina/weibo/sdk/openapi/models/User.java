// Stand-in for the Weibo SDK's User model: the fields the app reads, parsed from UsersAPI's JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String screen_name;
	public String gender;
	public String province;

	public static User parse(String json) {
		try {
			JSONObject _json = new JSONObject(json);
			User _user = new User();
			_user.screen_name = _json.optString("screen_name");
			_user.gender = _json.optString("gender");
			_user.province = _json.optString("province");
			return _user;
		} catch (JSONException e) {
			return null;
		}
	}
}
