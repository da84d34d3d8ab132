package com.obrarix.common;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

public class TtsWrapper {

	static {
		// If TextToSpeech is missing, loading this class throws, so checkAvailable's empty body
		// still reports it.
		try {
			Class.forName("android.speech.tts.TextToSpeech");
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public static void checkAvailable() {
		// throws exception if not available
	}

	private Object mInstance;

	public TtsWrapper(Context ctx) {

		Object[] args = new Object[2];
		args[0] = ctx;

		try {
			Class<?> cls = Class.forName("android.speech.tts.TextToSpeech");
			Constructor<?> con = cls.getConstructor(Context.class,
					Class.forName("android.speech.tts.TextToSpeech$OnInitListener"));
			// Uses the (Context, OnInitListener) constructor with ctx and a null listener; any
			// failure leaves mInstance null, making speak and shutdown no-ops.
			mInstance = con.newInstance(args);
		} catch (Exception ex) {
		}
	}

	public void speak(String str) {

		Class[] params = new Class[3];
		params[0] = String.class;
		params[1] = int.class;
		params[2] = HashMap.class;

		// The parameter map stays null.
		Object[] args = new Object[3];
		args[0] = str;
		// queue mode: add to the end of the queue
		args[1] = 1;

		try {
			Class cls = Class.forName("android.speech.tts.TextToSpeech");
			Method m = cls.getMethod("speak", params);
			m.invoke(mInstance, args);
		} catch (Exception ex) {
		}
	}

	public void shutdown() {

		Class[] params = new Class[0];
		Object[] args = new Object[0];

		try {
			Class cls = Class.forName("android.speech.tts.TextToSpeech");
			Method m = cls.getMethod("shutdown", params);
			m.invoke(mInstance, args);
		} catch (Exception ex) {
		}
	}

}
