/*
 * Robolectric tests of the older GhostRadar screen, fed by accelerometer events sent through the
 * shadow sensor manager. Readings pass through the screen's Movement into signalArray, the VOX
 * lights and level, and a 13 s speak timer that picks, speaks, saves and shows a word. The
 * screen's timers are real java.util.Timer threads, so the tests sleep wall-clock time and then
 * drain the main looper. Other tests cover the EULA gate, sharing and listing words, what ending
 * the screen releases, and the sensitivity and About menu items.
 */
package com.obrarix.ghostradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrarix.ghostradar.db.EventDatabase;
import com.obrarix.ghostradar.db.EventRecord;
import com.obrarix.ghostradar.help.AboutUs;
import com.obrarix.ghostradar.settings.AdvancedSensitivity;
import com.obrarix.ghostradar.settings.SensitivitySettings;
import com.obrarix.ghostradar.views.VoxView;
import com.obrarix.ghostradar.views.WordListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** The older screen GhostRadar, driven by the accelerometer. */
public class OlderScreenTest extends AppTest {

	/**
	 * Every screen that is opened is kept so the teardown can cancel its timers.
	 */
	private final List<GhostRadar> opened = new ArrayList<>();
	/**
	 * Set by openWithSensor; move reads the accelerometer from it, so it must be set first.
	 */
	private SensorManager sensors;

	/** Its speak and refresh timers outlive the screen; stop them before the next test. */
	@After
	public void stopTimers() throws Exception {
		for (GhostRadar g : opened) {
			((Timer) get(g, "speakTimer")).cancel();
			((Timer) get(g.mainView, "refreshTimer")).cancel();
		}
	}

	private GhostRadar open() {
		GhostRadar g = Robolectric.buildActivity(GhostRadar.class).setup().get();
		opened.add(g);
		return g;
	}

	/** A screen with an accelerometer, which it listens to. */
	private GhostRadar openWithSensor() {
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the screen is built, so the screen finds it and
		// registers itself as a listener.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		GhostRadar g = open();
		assertTrue(shadowOf(sensors).hasListener(g));
		return g;
	}

	/** Feeds (0,0,0), (10,10,10), (15,12,11): changes 5, 2, 1 of peaks 10, so ratios 0.5, 0.2, 0.1. */
	private void move() throws Exception {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (float[] v : new float[][] { { 0, 0, 0 }, { 10, 10, 10 }, { 15, 12, 11 } }) {
			Thread.sleep(3); // signals are keyed by the millisecond
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, v).build());
		}
	}

	/** Runs the UI thread until the next refresh has scrolled the VOX line. */
	private static void awaitRefresh(View vox) throws Exception {
		Object line = get(vox, "textualString");
		// Compares by reference. The refresh is triggered by the timer thread but applied on the
		// UI thread, so the loop sleeps 5 ms and drains the looper, giving up after 500 tries
		// (about 2.5 s).
		for (int i = 0; get(vox, "textualString") == line; i++) {
			assertTrue("no refresh", i < 500);
			Thread.sleep(5);
			idle();
		}
	}

	private int image(GhostRadar g, int id) {
		// Identifies the drawable by the resource it was created from.
		return shadowOf(((ImageView) g.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eulaRefusalFinishesAcceptanceIsKept() {
		GhostRadar refused = open();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		// Refusing stores nothing, so the next screen shows a new dialog. After accepting, a third
		// screen shows none, and the latest dialog is still the second.
		eula.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(refused.isFinishing());
		GhostRadar accepted = open();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(eula, second);
		second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(accepted.isFinishing());
		open();
		assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void accelerometerDrivesMovementLightsBlipsVoxAndButtonsSwitchPanels() throws Exception {
		GhostRadar g = openWithSensor();
		// refreshes run every 1.1 s from a Timer, which hands them to the UI thread: move right
		// after one
		View vox = g.findViewById(R.id.middleVox);
		Object line = get(vox, "textualString");
		Thread.sleep(1200);
		// Sleeping without draining the looper changes nothing, because the refresh lands only
		// when the UI thread runs.
		assertSame(line, get(vox, "textualString"));
		awaitRefresh(vox);
		set(VoxView.class, vox, "lastRefresh", 0L); // the level last moved long ago
		move();
		assertEquals(5, g.movement.ax, 0);
		assertEquals(10, g.movement.maxAX, 0);
		// The first reading leaves every peak at 0, so there is no ratio and no signal. The second
		// gives ratios of 1; times 4 that is 4, which is red. The third gives a largest ratio of
		// 0.5; times 4 that is 2, not above 2 but above 1, which is green.
		assertEquals(Arrays.asList(app.getString(R.string.red), app.getString(R.string.green)),
				new ArrayList<>(g.signalArray.values()));
		// the next refresh: the ratios sum to 0.8, which lights yellow only, and the level rose
		// once, as it moves at most once per 1.618 s
		awaitRefresh(vox);
		assertEquals(R.drawable.decor_yellow_light, image(g, R.id.yellowLedView));
		assertEquals(R.drawable.decor_off_light, image(g, R.id.orangeLedView));
		assertEquals(R.drawable.decor_off_light, image(g, R.id.redLedView));
		assertEquals(R.drawable.decor2bars, image(g, R.id.levelImageView));

		// Button 2 shows the radar panel and button 1 the VOX panel; the other panel is made
		// invisible rather than gone.
		g.findViewById(R.id.ButtonMain2).performClick();
		assertEquals(View.VISIBLE, g.findViewById(R.id.middleRadar).getVisibility());
		assertEquals(View.INVISIBLE, g.findViewById(R.id.middleVox).getVisibility());
		g.findViewById(R.id.ButtonMain1).performClick();
		assertEquals(View.VISIBLE, g.findViewById(R.id.middleVox).getVisibility());
		assertEquals(View.INVISIBLE, g.findViewById(R.id.middleRadar).getVisibility());
	}

	@Test
	public void heldMovementSpeaksSavesAndReportsAWord() throws Exception {
		// The instance from before the screen is kept to prove that the word gets a TextToSpeech
		// of its own.
		TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
		GhostRadar g = openWithSensor();
		move();
		Thread.sleep(13500); // the first word comes 13 s after creation
		assertEquals(1, g.spokenWordsCount);
		int id = g.spokenWordsIndices[0];
		assertEquals(g.activeWordsIndices[1145], id); // ratio 0.5 of the 2290 entries
		String word = word(id);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertNotSame(before, tts);
		// The new engine is reported ready and the looper is drained before the spoken text is
		// read.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		idle();
		assertEquals(word, shadowOf(tts).getLastSpokenText());
		g.getWindow().getDecorView().draw(new Canvas()); // the host draws the window
		View shown = ((ViewGroup) g.findViewById(R.id.speakContainer)).getChildAt(0);
		assertEquals(word, ((TextView) shown).getText().toString());
		// The saved event is found by the screen's radarStartDate.
		List<EventRecord> saved = EventDatabase.getExistingInstance().getEventsForRadarStart(g.radarStartDate);
		assertEquals(1, saved.size());
		assertEquals(id, saved.get(0).getEventId());

		// Button 4 shares the session as a send intent. Its text has a " : " line for the spoken
		// word and one for the green signal from the third reading.
		g.findViewById(R.id.ButtonMain4).performClick();
		Intent send = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String body = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains(" : " + word + "\n"));
		assertTrue(body, body.contains(" : " + app.getString(R.string.green) + "\n"));

		// Button 3 opens the word list for this radar start; built from that intent, the list has
		// one row showing the word in upper case.
		g.findViewById(R.id.ButtonMain3).performClick();
		Intent words = shadowOf(g).getNextStartedActivity();
		assertEquals(WordListView.class.getName(), words.getComponent().getClassName());
		assertEquals(g.radarStartDate, words.getLongExtra("radarStartDate", 0));
		WordListView list = Robolectric.buildActivity(WordListView.class, words).setup().get();
		assertEquals(1, list.getListAdapter().getCount());
		View row = list.getListAdapter().getView(0, null, list.getListView());
		assertEquals(word.toUpperCase(), ((TextView) row.findViewById(R.id.toptext)).getText().toString());
	}

	/** Runs one 13 s word pick of the screen's speak timer. */
	private static void speakTask(GhostRadar g) throws Exception {
		// SpeakTask is a nested class constructed with the screen as its only argument; running it
		// directly skips the 13 s wait.
		Constructor<?> task = Class.forName(GhostRadar.class.getName() + "$SpeakTask").getDeclaredConstructor(GhostRadar.class);
		task.setAccessible(true);
		((TimerTask) task.newInstance(g)).run();
	}

	@Test
	public void eachWordAndTheScreenEndReleaseWhatTheyHeld() throws Exception {
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<GhostRadar> c = Robolectric.buildActivity(GhostRadar.class).setup();
		GhostRadar g = c.get();
		opened.add(g);
		move();
		speakTask(g);
		TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Coming after (15, 12, 11), this reading changes x by 2 and y and z by 0, while the peaks
		// stay 10.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 17, 12, 11 }).build());
		speakTask(g); // ratio 0.2 of x
		assertEquals(2, g.spokenWordsCount);
		TextToSpeech second = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Each word gets a new engine, and the previous one is shut down.
		assertNotSame(first, second);
		assertTrue(shadowOf(first).isShutdown());
		assertFalse(shadowOf(second).isShutdown());

		// Ending the screen shuts down the current engine and unregisters the sensor listener, and
		// a later sensitivity change does not register it again.
		c.destroy();
		assertTrue(shadowOf(second).isShutdown());
		assertFalse(shadowOf(sensors).hasListener(g));
		SensitivitySettings.peekInstance().applyHigh();
		assertFalse(shadowOf(sensors).hasListener(g));
		// A cancelled Timer throws IllegalStateException on schedule, so reaching fail means the
		// timer is still live.
		for (Timer t : new Timer[] { (Timer) get(g, "speakTimer"), (Timer) get(g.mainView, "refreshTimer") }) {
			try {
				t.schedule(new TimerTask() {
					public void run() {
					}
				}, 0);
				fail("timer still running");
			} catch (IllegalStateException cancelled) {
			}
		}
	}

	@Test
	public void sensitivityFromMenuAndDialAboutUsFromMenu() {
		GhostRadar g = open();
		SensitivitySettings settings = SensitivitySettings.peekInstance();
		// Menu item 0 opens the sensitivity dialog. Choosing entry 0 sets sensitivity 0, whose
		// first raw value is 1, and starts no activity.
		shadowOf(g).clickMenuItem(0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(0);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, settings.getSensitivity());
		assertEquals(1f, settings.getRawValue(0), 0);
		assertNull(shadowOf(g).getNextStartedActivity());

		// The menu shows the same dialog again; entry 3 opens AdvancedSensitivity.
		shadowOf(g).clickMenuItem(0);
		assertTrue(d.isShowing());
		shadowOf(d).clickOnItem(3);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(3, settings.getSensitivity());
		assertEquals(AdvancedSensitivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());

		// the dial opens it too
		assertFalse(d.isShowing());
		g.findViewById(R.id.dialTop).performClick();
		assertTrue(d.isShowing());

		// Menu item 1 opens AboutUs.
		shadowOf(g).clickMenuItem(1);
		assertEquals(AboutUs.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
	}
}
