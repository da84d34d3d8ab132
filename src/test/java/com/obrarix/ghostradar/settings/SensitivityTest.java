/*
 * Checks SensitivitySettings' preset raw values, mode numbers and scaling. It also checks that
 * each change calls the listeners and sends one broadcast.
 */
package com.obrarix.ghostradar.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static com.obrarix.ghostradar.settings.SettingsScreensTest.raw;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obrarix.ghostradar.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SensitivityTest extends AppTest {

	@Test
	public void scalingDefaultsAndPresets() {
		SensitivitySettings s = SensitivitySettings.peekInstance();
		// Nothing stored: raw 5 everywhere, medium mode, raw * scale + offset.
		assertEquals(1, s.getSensitivity());
		assertArrayEquals(new float[] { 5, 5, 5, 5, 5 }, raw(), 0);
		// Index 0 scales as raw × 5 + 1, so 5 gives 26. Index 2 scales as raw × 0.2 + 0.1, so 5
		// gives 1.1.
		float[] scaled = { 26f, 0.06f, 1.1f, 6f, 21f };
		for (int i = 0; i < 5; i++) assertEquals(scaled[i], s.getScaledValue(i), 1e-5);

		s.applyLow();
		assertEquals(0, s.getSensitivity());
		// Low and High mirror each other on the 1 to 10 range.
		assertArrayEquals(new float[] { 1, 10, 10, 1, 10 }, raw(), 0);
		s.applyHigh();
		assertEquals(2, s.getSensitivity());
		assertArrayEquals(new float[] { 10, 1, 1, 10, 1 }, raw(), 0);
		assertEquals(10 * 5 + 1, s.getScaledValue(0), 1e-5);
		assertEquals(1 * 0.2f + 0.1f, s.getScaledValue(2), 1e-5);
		s.applyMedium();
		assertEquals(1, s.getSensitivity());
		// Medium differs from the unset defaults at indexes 0 and 2.
		assertArrayEquals(new float[] { 6, 5, 8, 5, 5 }, raw(), 0);
		s.applyAdvanced();
		assertEquals(3, s.getSensitivity());
		// Advanced changes the mode and keeps the current raw values.
		assertArrayEquals(new float[] { 6, 5, 8, 5, 5 }, raw(), 0);
	}

	@Test
	public void changeNotifiesListenersAndBroadcasts() {
		SensitivitySettings s = SensitivitySettings.peekInstance();
		final List<SensitivitySettings> calls = new ArrayList<SensitivitySettings>();
		s.addChangeListener(new SensitivityChangeListener() {
			@Override
			public void sensitivityChanged(SensitivitySettings settings) {
				calls.add(settings);
			}
		});
		// Clearing first makes the broadcast counts start from zero.
		shadowOf(app).clearBroadcastIntents();
		s.setRawValue(3, 7f);
		assertEquals(1, calls.size());
		// Listeners get the settings instance itself.
		assertSame(s, calls.get(0));
		assertEquals(7f, s.getRawValue(3), 0);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("com.obrarix.ghostradar.SENSITIVITY_CHANGED", sent.get(0).getAction());
		// Advanced notifies and broadcasts too, though no raw value changes.
		s.applyAdvanced();
		assertEquals(2, calls.size());
		assertEquals(2, shadowOf(app).getBroadcastIntents().size());
	}
}
