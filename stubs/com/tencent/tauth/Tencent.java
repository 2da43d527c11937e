// Stand-in for the Tencent QQ connect SDK (com.tencent.tauth.Tencent). There is no QQ client: the
// sign-in goes to ONE local account whose id comes from a setting, the Java system property
//   standin.signin.id        account id (the QQ openid), default "10001"
// login answers on the main thread onComplete(JSONObject) with {"openid":id,
// "access_token":<new random token>,"expires_in":<seconds>} and keeps them in getQQToken().
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	private static final long EXPIRES_IN = 90L * 24 * 3600;

	private final QQToken qqToken;

	private Tencent(String appId) {
		qqToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * Shows no QQ sign-in screen; activity and scope are ignored, and 0 is always returned.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		Handler main = new Handler(Looper.getMainLooper());
		String openId = System.getProperty("standin.signin.id", "10001");
		String token = UUID.randomUUID().toString().replace("-", "");
		try {
			JSONObject response = new JSONObject().put("openid", openId).put("access_token", token)
					.put("expires_in", EXPIRES_IN);
			qqToken.setOpenId(openId);
			qqToken.setAccessToken(token, String.valueOf(EXPIRES_IN));
			main.post(() -> listener.onComplete(response));
		} catch (JSONException e) {
			main.post(() -> listener.onError(new UiError(-1, e.getMessage(), null)));
		}
		return 0;
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	// The answer is given by login itself; no activity result carries it.
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
