// Stand-in for the Tencent QQ connect SDK (com.tencent.connect.UserInfo). It knows ONE local
// account, set by the Java system properties
//   standin.signin.nickname  nickname, default "高速用户"
//   standin.signin.avatar    avatar image URL, default "" (no picture)
// getUserInfo answers on the main thread onComplete(JSONObject) with {"nickname":nickname,
// "figureurl_qq_1":avatar} when the token is signed in (Tencent.login), else onError.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Makes no request; the reply holds only nickname and figureurl_qq_1, without the ret field
	 * and other keys the QQ service sends.
	 */
	public void getUserInfo(IUiListener listener) {
		Handler main = new Handler(Looper.getMainLooper());
		if (!token.isSessionValid()) {
			main.post(() -> listener.onError(new UiError(-1, "not signed in", null)));
			return;
		}
		try {
			JSONObject response = new JSONObject()
					.put("nickname", System.getProperty("standin.signin.nickname", "高速用户"))
					.put("figureurl_qq_1", System.getProperty("standin.signin.avatar", ""));
			main.post(() -> listener.onComplete(response));
		} catch (JSONException e) {
			main.post(() -> listener.onError(new UiError(-1, e.getMessage(), null)));
		}
	}
}
