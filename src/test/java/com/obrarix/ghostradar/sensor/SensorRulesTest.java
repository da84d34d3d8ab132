/*
 * Feeds samples straight into SignalAnalyzer and MotionSensor. It checks colour levels, the sin
 * and cos components, staleness, velocity updates and the quick-movement broadcast.
 */
package com.obrarix.ghostradar.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obrarix.ghostradar.AppTest;
import com.obrarix.ghostradar.R;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Timer;

public class SensorRulesTest extends AppTest {

	@Test
	public void colourThresholdsAreStrictAndSignalsGoStale() throws Exception {
		// A fresh map lets the test read exactly which log entries the analyzer adds.
		app.eventLog = new LinkedHashMap<Long, String>();
		SignalAnalyzer a = new SignalAnalyzer(app);
		assertTrue(a.isStale());
		float[] colourSamples = { 0.76f, 0.75f, 0.5f, 0.25f };
		int[] names = { R.string.red, R.string.yellow, R.string.green, R.string.blue };
		for (int level = 0; level < 4; level++) {
			a.addSample(0.4f, 0.25f, 0);
			a.addSample(0, 0, 0);
			// Per level, only the last value of the third sample differs. 0.76 gives 0 (red) but
			// 0.75 gives 1 (yellow), so a value equal to a threshold falls to the next level.
			a.addSample(0, 0, colourSamples[level]);
			assertEquals(level, a.getColorLevel());
			assertTrue(app.eventLog.containsValue(app.getString(names[level])));
			app.eventLog.clear();
		}
		a.addSample(0.4f, 0.1f, -0.2f);
		a.addSample(-0.25f, 0, 0);
		a.addSample(0.6f, 0, 0);
		assertEquals(0.7, a.getSinComponent(), 1e-6);
		assertEquals(0.5, a.getCosComponent(), 1e-6);
		a.checkStale();
		assertFalse(a.isStale());
		// Scaled timeout is the raw value 5 + 1 = 6 s.
		set(SignalAnalyzer.class, a, "lastSampleTime", System.currentTimeMillis() - 6100);
		a.checkStale();
		assertTrue(a.isStale());
	}

	@Test
	public void velocitiesUpdateOncePerWindowAndQuickMovesNeedTheRadar() throws Exception {
		MotionSensor m = new MotionSensor(app);
		((Timer) get(m, "timer")).cancel();
		for (int i = 0; i < 61; i++) {
			m.onSample(0.1234f * (i % 7), 0.5f, 0.9876f * (i % 3));
		}
		assertEquals(0, m.velocityX + m.velocityY + m.velocityZ, 0);
		// Velocities stay at zero through the 61 quick samples, and a sample after 70 ms updates
		// them.
		Thread.sleep(70);
		m.onSample(0.3f, 0.5f, 0.7f);
		assertNotEquals(0, Math.abs(m.velocityX) + Math.abs(m.velocityY) + Math.abs(m.velocityZ), 0);
		assertEquals(Math.abs(m.velocityX), m.maxVelocityX, 0);
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		// No broadcast is sent until radarRunning is set.
		app.radarRunning = true;
		Thread.sleep(70);
		m.onSample(0.3f, 0.5f, 0.7f);
		assertEquals("com.obrarix.ghostradar.QUICK_MOVEMENT", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}
}
