/*
 * Drives the screens that change SensitivitySettings: the dial's dialog on the main activity, the
 * advanced sliders, the preference screen and the preset list. Each test checks the stored mode
 * and the five raw values after a click, and which activity a click opens. raw() is shared with
 * SensitivityTest.
 */
package com.obrarix.ghostradar.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrarix.common.Slider;
import com.obrarix.ghostradar.AppTest;
import com.obrarix.ghostradar.GhostRadarActivity;
import com.obrarix.ghostradar.R;
import com.obrarix.ghostradar.dialogs.SensitivityDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsScreensTest extends AppTest {

	/**
	 * The raw values that applyHigh stores.
	 */
	private static final float[] HIGH = { 10, 1, 1, 10, 1 };

	/** The five stored raw sensitivity values. */
	static float[] raw() {
		float[] r = new float[5];
		for (int i = 0; i < 5; i++) r[i] = SensitivitySettings.peekInstance().getRawValue(i);
		return r;
	}

	private static int mode() {
		return SensitivitySettings.peekInstance().getSensitivity();
	}

	private static void assertOpened(Activity from, Class<?> cls) {
		// Takes the next started activity from the shadow's queue, so successive calls check
		// successive launches in order.
		assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/** Clicks the dial's button and returns the sensitivity dialog it shows. */
	private static AlertDialog openDial(GhostRadarActivity a, Button top) {
		top.performClick();
		// Idling lets the dialog fragment's commit run before the fragments are listed. The last
		// SensitivityDialog found is the one used.
		idle();
		SensitivityDialog found = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof SensitivityDialog) found = (SensitivityDialog) f;
		}
		return (AlertDialog) found.getDialog();
	}

	@Test
	public void dialDialogAppliesPresetOnOkAndOpensAdvanced() {
		GhostRadarActivity a = launch().get();
		Button top = (Button) a.findViewById(R.id.SensitivityDialPort).findViewById(R.id.dialTop);
		AlertDialog d = openDial(a, top);
		((RadioButton) d.findViewById(R.id.radioHi)).performClick();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// OK with High chosen stores the High preset and mode 2 and switches the dial top image.
		assertEquals(2, mode());
		assertArrayEquals(HIGH, raw(), 0);
		assertEquals(R.drawable.decor_dial_top_high, shadowOf(top.getBackground()).getCreatedFromResId());

		d = openDial(a, top);
		// The Advanced button sets mode 3, opens AdvancedSensitivity and closes the dialog.
		d.findViewById(R.id.btnAdv).performClick();
		idle();
		assertOpened(a, AdvancedSensitivity.class);
		assertEquals(3, mode());
		assertFalse(d.isShowing());
		assertEquals(R.drawable.decor_dial_top_adv, shadowOf(top.getBackground()).getCreatedFromResId());

		// Created with false, the dialog hides its Advanced button.
		SensitivityDialog plain = SensitivityDialog.newInstance(false);
		plain.show(a.getSupportFragmentManager(), "plain");
		idle();
		assertEquals(View.GONE, plain.getDialog().findViewById(R.id.btnAdv).getVisibility());
	}

	private static void touch(Slider s, int action, float x) {
		// The event has down time 0 and the current event time, sits at (x, 5) with no meta state,
		// and is recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 5, 0);
		s.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void advancedSlidersAreStoredOnLeaving() throws Exception {
		ActivityController<AdvancedSensitivity> c = Robolectric.buildActivity(AdvancedSensitivity.class).setup();
		AdvancedSensitivity a = c.get();
		Slider s = (Slider) a.findViewById(R.id.advSlider2);
		TextView text = (TextView) a.findViewById(R.id.advSetVal2);
		assertEquals("5", text.getText().toString());
		int thumb = (Integer) get(s, "thumbWidth");
		int travel = s.getWidth() - thumb;
		assertTrue(travel > 0);
		// Grab the thumb (value 5) in its middle and drag it to the right end.
		float x = travel * 4 / 9 + thumb / 2;
		// x is 4/9 of the travel plus half the thumb. With integer maths, a travel of 90 and a
		// thumb of 20 give 90 * 4 / 9 + 20 / 2 = 40 + 10 = 50.
		touch(s, MotionEvent.ACTION_DOWN, x);
		touch(s, MotionEvent.ACTION_MOVE, x + travel / 4);
		touch(s, MotionEvent.ACTION_UP, s.getWidth());
		assertEquals("10", text.getText().toString());
		// The label follows the drag at once, but the stored value stays 5 until the screen
		// pauses.
		assertEquals(5f, SensitivitySettings.peekInstance().getRawValue(2), 0);
		// Pausing stores slider 2's value at index 2 and sets mode 3.
		c.pause();
		assertArrayEquals(new float[] { 5, 5, 10, 5, 5 }, raw(), 0);
		assertEquals(3, mode());
	}

	@Test
	public void settingsApplyPresetAndOpenAdvanced() {
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity a = c.get();
		// Writing the preference while the screen is live applies that preset, here 2 for High.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_sensitivity", "2").commit();
		idle();
		assertEquals(2, mode());
		assertArrayEquals(HIGH, raw(), 0);
		Preference adv = a.findPreference("pref_show_advanced_menu");
		// The click is handled, returning true, and opens AdvancedSensitivity.
		assertTrue(a.onPreferenceTreeClick(a.getPreferenceScreen(), adv));
		assertOpened(a, AdvancedSensitivity.class);
		// Once the screen is gone, the preference no longer drives the settings.
		c.pause().stop().destroy();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_sensitivity", "0").commit();
		idle();
		assertEquals(2, mode());
	}

	@Test
	public void sensitivityListShowsStoredPresetAndAppliesChoices() {
		// The list marks the stored preset as checked when it opens.
		SensitivitySettings.peekInstance().applyLow();
		SensitivityList a = Robolectric.buildActivity(SensitivityList.class).setup().get();
		assertTrue(((RadioButton) a.findViewById(R.id.lowRB)).isChecked());
		assertFalse(a.isFinishing());
		// Choosing a preset stores it and finishes the list.
		a.findViewById(R.id.highRB).performClick();
		assertEquals(2, mode());
		assertArrayEquals(HIGH, raw(), 0);
		assertTrue(a.isFinishing());

		SensitivityList b = Robolectric.buildActivity(SensitivityList.class).setup().get();
		// Advanced keeps the High values, opens AdvancedSensitivity and leaves the list open.
		b.findViewById(R.id.advancedRB).performClick();
		assertEquals(3, mode());
		assertArrayEquals(HIGH, raw(), 0);
		assertOpened(b, AdvancedSensitivity.class);
		assertFalse(b.isFinishing());
	}
}
