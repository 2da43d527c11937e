// Stand-in for iFlytek's speech SDK (com.iflytek.cloud.speech.SpeechUser). Speech is handed to
// Android's TextToSpeech (see SpeechSynthesizer), which needs no account, so login always
// succeeds: it reports onCompleted(null) to the listener on the main thread.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUser {
	private static final SpeechUser user = new SpeechUser();

	public static SpeechUser getUser() {
		return user;
	}

	public boolean login(Context context, String userName, String password, String params,
			SpeechListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onCompleted(null));
		return true;
	}
}
