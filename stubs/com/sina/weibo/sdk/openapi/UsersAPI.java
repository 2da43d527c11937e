// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.openapi.UsersAPI). It knows ONE local
// account, set by the Java system properties
//   standin.signin.id        account id, default "10001" (digits only, see SsoHandler)
//   standin.signin.nickname  nickname, default "高速用户"
//   standin.signin.avatar    avatar image URL, default "" (no picture)
// show(uid) answers on the main thread: for that account with a valid token,
// onComplete({"id":<uid>,"idstr":"<uid>","screen_name":nickname,"name":nickname,
// "profile_image_url":avatar}); otherwise onWeiboException.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
	private final Oauth2AccessToken accessToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Sends no request to Weibo, and the appKey and context passed to the constructor go unused.
	 */
	public void show(long uid, RequestListener listener) {
		Handler main = new Handler(Looper.getMainLooper());
		String id = System.getProperty("standin.signin.id", "10001");
		if (!accessToken.isSessionValid()) {
			main.post(() -> listener.onWeiboException(new WeiboException("access token is invalid")));
			return;
		}
		if (!id.equals(String.valueOf(uid))) {
			main.post(() -> listener.onWeiboException(new WeiboException("user does not exist: " + uid)));
			return;
		}
		String nickname = System.getProperty("standin.signin.nickname", "高速用户");
		try {
			String json = new JSONObject().put("id", uid).put("idstr", id).put("screen_name", nickname)
					.put("name", nickname)
					.put("profile_image_url", System.getProperty("standin.signin.avatar", "")).toString();
			main.post(() -> listener.onComplete(json));
		} catch (JSONException e) {
			main.post(() -> listener.onWeiboException(new WeiboException(e.getMessage())));
		}
	}
}
