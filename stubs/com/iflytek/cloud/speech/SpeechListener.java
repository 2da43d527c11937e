// Stand-in for iFlytek's speech SDK (com.iflytek.cloud.speech.SpeechListener): the listener of
// SpeechUser.login, with the methods common/TTS implements.
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onData(byte[] data);

	void onCompleted(SpeechError error);

	void onEvent(int eventType, Bundle params);
}
