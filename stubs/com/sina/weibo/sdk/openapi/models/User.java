// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.openapi.models.User): a user read from the
// JSON that UsersAPI.show answers with.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only these four fields are read; the Weibo SDK's User carries many more.
 */
public class User {
	public String id;
	public String screen_name;
	public String name;
	public String profile_image_url;

	public static User parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			User user = new User();
			user.id = object.optString("idstr");
			user.screen_name = object.optString("screen_name");
			user.name = object.optString("name");
			user.profile_image_url = object.optString("profile_image_url");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
