// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler). There is no Weibo
// client: the sign-in goes to ONE local account whose id comes from a setting, the Java system
// property
//   standin.signin.id        account id, default "10001" (digits only: the app reads the Weibo
//                            uid with Long.parseLong)
// authorizeClientSso answers on the main thread onComplete(Bundle) with "uid" = that id, a new
// random "access_token" and "expires_in" (seconds, as text).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
	private static final long EXPIRES_IN = 30L * 24 * 3600;

	private final AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.authInfo = authInfo;
	}

	/**
	 * Always true here, unlike the Weibo SDK, which checks whether the Weibo client is installed.
	 */
	public boolean isWeiboAppInstalled() {
		return true;
	}

	/**
	 * Opens no Weibo client or sign-in screen, and authInfo goes unused.
	 */
	public void authorizeClientSso(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", System.getProperty("standin.signin.id", "10001"));
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
	}

	// The answer is given by authorizeClientSso itself; no activity result carries it.
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
