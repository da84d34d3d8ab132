package com.obrarix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import com.obrarix.ghostradar.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SliderTest extends AppTest {

	private final List<Integer> reported = new ArrayList<Integer>();

	/** A slider as the layouts build it (range 1..10), laid out w px wide. */
	private Slider slider(int w) {
		Slider s = new Slider(app, Robolectric.buildAttributeSet().build());
		s.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		s.layout(0, 0, w, s.getMeasuredHeight());
		s.setOnValueChangeListener(new Slider.OnValueChangeListener() {
			@Override
			public void onValueChange(Slider slider, int value) {
				reported.add(value);
			}
		});
		return s;
	}

	private static void touch(Slider s, int action, float x) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, 5, 0);
		assertTrue(s.dispatchTouchEvent(e));
		e.recycle();
	}

	private static int value(Slider s) throws Exception {
		return (Integer) get(s, "value");
	}

	@Test
	public void touchMapsPositionLinearlyAndClamps() throws Exception {
		// 200 px wide with a 20 px thumb: 180 px of travel, 20 px per step.
		Slider s = slider(200);
		assertEquals(20, get(s, "thumbWidth"));
		assertEquals(5, value(s));
		// A press off the thumb centres it under the finger (10 px in), so x = 20 * (v - 1) + 10 gives v.
		touch(s, MotionEvent.ACTION_DOWN, -40);
		assertEquals(1, value(s));
		touch(s, MotionEvent.ACTION_MOVE, 250);
		assertEquals(10, value(s));
		touch(s, MotionEvent.ACTION_MOVE, 20 * 6 + 10);
		assertEquals(7, value(s));
		touch(s, MotionEvent.ACTION_UP, 20 * 2 + 10);
		assertEquals(3, value(s));
		assertEquals(Arrays.asList(1, 10, 7, 3), reported);
	}

	@Test
	public void setValueIsIgnoredOnlyWhilePressed() throws Exception {
		Slider s = slider(200);
		touch(s, MotionEvent.ACTION_DOWN, 20 * 4 + 10);
		s.setValue(9);
		assertEquals(5, value(s));
		touch(s, MotionEvent.ACTION_UP, 20 * 4 + 10);
		s.setValue(9);
		assertEquals(9, value(s));
		// a scrolling parent that takes the gesture over sends a cancel, which ends the press too
		touch(s, MotionEvent.ACTION_DOWN, 20 * 8 + 10);
		touch(s, MotionEvent.ACTION_CANCEL, 20 * 8 + 10);
		s.setValue(4);
		assertEquals(4, value(s));
	}

	@Test
	public void dragWithoutAListenerMovesTheThumb() throws Exception {
		Slider s = slider(200);
		s.setOnValueChangeListener(null);
		touch(s, MotionEvent.ACTION_DOWN, -40);
		touch(s, MotionEvent.ACTION_UP, 20 * 2 + 10);
		assertEquals(3, value(s));
	}

	@Test
	public void tapOnTheThumbKeepsTheValue() throws Exception {
		// 220 px wide: 200 px of travel, which is not a whole number of steps.
		Slider s = slider(220);
		s.setValue(2);
		// Value 2 draws the thumb at 200 * 1 / 9 = 22 px; 30 is on it.
		touch(s, MotionEvent.ACTION_DOWN, 30);
		touch(s, MotionEvent.ACTION_UP, 30);
		assertEquals(2, value(s));
		assertTrue(reported.isEmpty());
	}
}
