/*
 * Checks that one speak call reaches the most recently created platform TextToSpeech, read through
 * its Robolectric shadow, with the text unchanged and queued after any earlier speech instead of
 * flushing it.
 */
package com.obrarix.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.obrarix.ghostradar.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

/** TtsWrapper speaks through the platform TextToSpeech, found by reflection. */
public class TtsWrapperTest extends AppTest {

	@Test
	public void speaksThroughPlatformTextToSpeech() {
		new TtsWrapper(app).speak("hello");
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("hello", shadowOf(tts).getLastSpokenText());
		assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(tts).getQueueMode());
	}
}
