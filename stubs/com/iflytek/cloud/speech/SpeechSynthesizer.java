// Stand-in for iFlytek's speech SDK (com.iflytek.cloud.speech.SpeechSynthesizer): hands each text
// on to Android's android.speech.tts.TextToSpeech. startSpeaking replaces what is being said
// (QUEUE_FLUSH); every text is logged with android.util.Log under the tag "Speech". Parameters
// "speed" (0-100, 50 = normal rate) and "volume" (0-100) are applied; others are not.
// TextToSpeech cannot pause: pauseSpeaking stops the text and resumeSpeaking says it again.
// The listener hears onSpeakBegin, onSpeakPaused, onSpeakResumed and onCompleted on the main thread.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

public class SpeechSynthesizer {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final TextToSpeech tts;
	private final Bundle params = new Bundle();
	private SynthesizerListener listener;
	private String pending; // text given before the engine was bound
	private String current; // text being spoken
	private String paused;
	private String utteranceId;
	private int count;

	public static SpeechSynthesizer createSynthesizer(Context context) {
		return new SpeechSynthesizer(context);
	}

	private SpeechSynthesizer(Context context) {
		tts = new TextToSpeech(context, status -> {
			String text = pending;
			pending = null;
			if (text == null) {
				return;
			}
			if (status == TextToSpeech.SUCCESS) {
				speak(text);
			} else {
				current = null;
				listener.onCompleted(new SpeechError("TextToSpeech engine unavailable"));
			}
		});
		// onBufferProgress and onSpeakProgress are never called, whereas iFlytek's synthesizer
		// reports buffering and speaking progress through them while a text is synthesized and
		// spoken.
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String id) {
				main.post(() -> {
					if (id.equals(utteranceId)) {
						listener.onSpeakBegin();
					}
				});
			}

			@Override
			public void onDone(String id) {
				finished(id, null);
			}

			@Override
			public void onError(String id) {
				finished(id, new SpeechError("TextToSpeech error"));
			}
		});
	}

	private void finished(String id, SpeechError error) {
		main.post(() -> {
			if (id.equals(utteranceId)) {
				utteranceId = null;
				current = null;
				listener.onCompleted(error);
			}
		});
	}

	public boolean setParameter(String key, String value) {
		if ("speed".equals(key)) {
			return tts.setSpeechRate(Integer.parseInt(value) / 50f) == TextToSpeech.SUCCESS;
		}
		if ("volume".equals(key)) {
			params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Integer.parseInt(value) / 100f);
			return true;
		}
		return false;
	}

	public void startSpeaking(String text, SynthesizerListener listener) {
		Log.i("Speech", text);
		this.listener = listener;
		paused = null;
		speak(text);
	}

	private void speak(String text) {
		current = text;
		utteranceId = "speech-" + (++count);
		if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, utteranceId) != TextToSpeech.SUCCESS) {
			// not bound to the engine yet: spoken from onInit
			utteranceId = null;
			pending = text;
		}
	}

	public void pauseSpeaking() {
		if (current != null) {
			paused = current;
			halt();
			listener.onSpeakPaused();
		}
	}

	public void resumeSpeaking() {
		if (paused != null) {
			String text = paused;
			paused = null;
			listener.onSpeakResumed();
			speak(text);
		}
	}

	public void stopSpeaking() {
		paused = null;
		halt();
	}

	private void halt() {
		utteranceId = null;
		current = null;
		pending = null;
		tts.stop();
	}

	public boolean isSpeaking() {
		return current != null;
	}

	public void destroy() {
		stopSpeaking();
		tts.shutdown();
	}
}
