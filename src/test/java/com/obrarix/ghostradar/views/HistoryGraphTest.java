/*
 * Fills a HistoryGraph with one sample from fixed tilt values. It then checks that saveState and
 * restoreState carry its position and data, and that reset empties it.
 */
package com.obrarix.ghostradar.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.obrarix.ghostradar.AppTest;
import com.obrarix.ghostradar.sensor.MotionSensor;

import org.junit.Test;

public class HistoryGraphTest extends AppTest {

	@Test
	public void stateSurvivesSaveAndRestoreAndResetStartsOver() throws Exception {
		app.motionSensor = new MotionSensor(app);
		MotionSensor m = holdMotion(0, 0, 0, 1);
		m.tiltX = 3;
		m.tiltY = 25;
		m.tiltZ = -4;
		HistoryGraph graph = new HistoryGraph(app);
		// After reset the x data is 50 zeros, which matches this 50-pixel width.
		graph.layout(0, 0, 50, 40);
		Thread.sleep(2);
		graph.addSample();
		Bundle saved = graph.saveState();
		assertEquals(1, saved.getInt("current"));
		// One sample moves current to 1, and xdata[1] holds 25, the tiltY value, which also raises
		// maxValue above its reset value of 10.
		assertEquals(25, saved.getIntArray("xdata")[1]);
		assertEquals(25, get(graph, "maxValue"));
		HistoryGraph restored = new HistoryGraph(app);
		restored.restoreState(saved);
		restored.layout(0, 0, 50, 40);
		assertEquals(1, restored.saveState().getInt("current"));
		assertArrayEquals(saved.getIntArray("zdata"), restored.saveState().getIntArray("zdata"));
		graph.reset();
		assertEquals(0, graph.saveState().getInt("current"));
		assertArrayEquals(new int[50], graph.saveState().getIntArray("xdata"));
		// Reset puts the range back to ±10.
		assertEquals(10, get(graph, "maxValue"));
		assertEquals(-10, get(graph, "minValue"));
	}
}
