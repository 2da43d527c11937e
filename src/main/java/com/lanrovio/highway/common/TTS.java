/*
 * Wraps one shared speech synthesizer that reads text aloud. getInstance builds it on first use,
 * which logs in to the speech service with the app id string resource and sets voice, speed and
 * volume. start, pause, resume and stop then act on that one synthesizer until Release destroys it
 * and clears the cached instance.
 */
package com.lanrovio.highway.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lanrovio.highway.MApplication;
import com.lanrovio.highway.R;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechSynthesizer;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.speech.SynthesizerListener;

import java.util.List;

//科大讯飞-文字转语音
public class TTS {
	private SpeechSynthesizer mTts;

	private static TTS instance = null;

	private static final String TAG = TTS.class.getCanonicalName();

	private SpeechListener listener = new SpeechListener() {
		@Override
		public void onData(byte[] arg0) {
		}

		@Override
		public void onCompleted(SpeechError arg0) {
		}

		@Override
		public void onEvent(int arg0, Bundle arg1) {
		}
	};

	SynthesizerListener mSynListener = new SynthesizerListener() {

		@Override
		public void onCompleted(SpeechError arg0) {
		}

		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		}

		@Override
		public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
		}

		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakProgress(int arg0, int arg1, int arg2) {
		}

		@Override
		public void onSpeakResumed() {
		}
	};

	public static TTS getInstance(Context mContext) {
		if (instance == null) {
			instance = new TTS(mContext);
		}
		return instance;
	}

	/**
	 * mContext is used only for the login and the app id string; the synthesizer itself is created
	 * from the application instance, not from mContext.
	 */
	public TTS(Context mContext) {
		Log.e("cccccc","mContext="+mContext);
		SpeechUser.getUser().login(mContext, null, null, "appid="+mContext.getString(R.string.app_id), listener);
		mTts = SpeechSynthesizer.createSynthesizer(MApplication.getInstance());
		mTts.setParameter("voice_name", "xiaoyan"); // 设置发音
		mTts.setParameter("speed", "50");// 设置语速
		mTts.setParameter("volume", "80");// 设置音量
	}

	public void start(String Fmsg) {
		Log.d(TAG, "start StackTrace");
		// Prints the caller's stack trace to the log on every call as a diagnostic; nothing is
		// thrown.
		new RuntimeException().printStackTrace();
		mTts.startSpeaking(Fmsg, mSynListener);
	}

	public void Resumed() {
		mTts.resumeSpeaking();
	}

	public void Release() {
		mTts.destroy();
		// Clearing instance makes the next getInstance construct a new TTS, logging in and
		// creating a synthesizer again.
		instance = null;
	}

	/**
	 * Does the same as Resumed: it resumes speech paused by Pasu.
	 */
	public void phoneHangUp() {
		mTts.resumeSpeaking();
	}

	public void Pasu() {
		mTts.pauseSpeaking();
	}

	public boolean isSpeeking() {
		return mTts.isSpeaking();
	}

	public void batchSpeak(List<String> speechs) {
		StringBuffer sb = new StringBuffer();
		// Parts are joined with no separator into one utterance, so ["A","B"] is spoken as "AB";
		// an empty list passes "" to start.
		for (int i = 0, il = speechs.size(); i < il; i++) {
			sb.append(speechs.get(i));
		}
		start(sb.toString());
		Log.e("test_TTS", sb.toString());
	}

	public void stop() {
		mTts.stopSpeaking();
	}

}
