// Stand-in for iFlytek's speech SDK (com.iflytek.cloud.speech.SynthesizerListener): the listener of
// SpeechSynthesizer.startSpeaking, with the methods common/TTS implements. The stand-in reports
// onSpeakBegin, onSpeakPaused, onSpeakResumed and onCompleted.
package com.iflytek.cloud.speech;

public interface SynthesizerListener {
	void onSpeakBegin();

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onSpeakPaused();

	void onSpeakResumed();

	void onSpeakProgress(int percent, int beginPos, int endPos);

	void onCompleted(SpeechError error);
}
