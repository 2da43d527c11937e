// Stand-in for iFlytek's speech SDK (com.iflytek.cloud.speech.SpeechError): the error handed to
// onCompleted when Android's TextToSpeech could not speak.
package com.iflytek.cloud.speech;

public class SpeechError extends Exception {
	public SpeechError(String description) {
		super(description);
	}
}
