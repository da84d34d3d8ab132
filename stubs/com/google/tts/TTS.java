/*
 * Stand-in for the outside speech library class com.google.tts.TTS, which no package registry
 * serves. Only the members that the app calls; the work is handed on to the platform's
 * android.speech.tts.TextToSpeech.
 */
package com.google.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class TTS {

	/**
	 * The version handed to InitListener.onInit.
	 */
	private static final int VERSION = 1;

	public interface InitListener {
		void onInit(int version);
	}

	private final TextToSpeech tts;

	/**
	 * The listener is called once the platform engine is ready. There is no engine installer here,
	 * so displayInstallMessage has no effect.
	 */
	public TTS(Context context, final InitListener listener, boolean displayInstallMessage) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS && listener != null) {
					listener.onInit(VERSION);
				}
			}
		});
	}

	/**
	 * Queues the text with the given queue mode; the parameters are not used.
	 */
	public void speak(String text, int queueMode, String[] params) {
		tts.speak(text, queueMode, null);
	}

	/**
	 * Releases the platform engine.
	 */
	public void shutdown() {
		tts.shutdown();
	}
}
