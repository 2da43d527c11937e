// Stand-in for the Baidu navigation SDK's BaiduNaviManager: a plain stand-in whose engine always
// starts. init() reports initStart at once, then on the main thread onAuthResult(0, "") and
// initSuccess.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BaiduNaviManager {

	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	public interface TTSPlayStateListener {
		void playStart();

		void playEnd();
	}

	private static BaiduNaviManager instance;

	private boolean inited;

	public static synchronized BaiduNaviManager getInstance() {
		if (instance == null) {
			instance = new BaiduNaviManager();
		}
		return instance;
	}

	/**
	 * Authorization and engine start are not performed: every call reports status 0 and success
	 * and sets inited, whereas the Baidu SDK checks the app's key and can report initFailed. The
	 * paths, the TTS callback and the TTS state handler and listener are ignored.
	 */
	public void init(Activity activity, String sdcardRootPath, String appFolderName,
			final NaviInitListener listener, BNOuterTTSPlayerCallback ttsCallback,
			Handler ttsStateHandler, TTSPlayStateListener ttsStateListener) {
		listener.initStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				inited = true;
				listener.onAuthResult(0, "");
				listener.initSuccess();
			}
		});
	}
}
