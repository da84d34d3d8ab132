/*
 * Robolectric tests of the launcher screen, GhostRadarActivity, together with GhostRadarService
 * and the application state they share. Each test launches the screen through AppTest. Tests that
 * need scans or readings start the service the app asked for and fix the motion source with
 * holdMotion, so word picks, blip colours and readings are predictable. Broadcasts and timed work
 * go through the main looper, so assertions follow idle or idleFor.
 */
package com.obrarix.ghostradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrarix.ghostradar.db.EventRecord;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.obrarix.ghostradar.sensor.MotionSensor;
import com.obrarix.ghostradar.sensor.SignalAnalyzer;
import com.obrarix.ghostradar.settings.SensitivitySettings;
import com.obrarix.ghostradar.views.HistoryGraph;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowView;

import java.util.List;

public class MainScreenTest extends AppTest {

	/**
	 * Real view animations are a static Robolectric switch that the scan test turns on. Turning it
	 * off after every test keeps later tests on Robolectric's own animation runner.
	 */
	@After
	public void robolectricAnimations() {
		ShadowView.setUseRealViewAnimations(false);
	}

	private String button4(GhostRadarActivity a) {
		return ((Button) a.findViewById(R.id.ButtonMain4Port)).getText().toString();
	}

	@Test
	public void launchStartsRadarShowsVoxAndPopupOncePerProcess() {
		GhostRadarActivity a = launch().get();
		assertEquals(GhostRadarService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
		assertTrue(app.radarRunning);
		assertEquals(app.getString(R.string.stop_radar), button4(a));
		View console = a.findViewById(R.id.ConsoleSwitcher);
		assertEquals(R.id.ViewVox, ((ViewSwitcher) console).getCurrentView().getId());
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("GhostRadarActivity"));
		// A second launch in the same application gets no popup fragment, so the popup is shown
		// once per process.
		GhostRadarActivity second = launch().get();
		assertNull(second.getSupportFragmentManager().findFragmentByTag("GhostRadarActivity"));
	}

	@Test
	public void button4AndMenuToggleTheService() {
		ActivityController<GhostRadarActivity> c = launch();
		GhostRadarActivity a = c.get();
		ServiceController<GhostRadarService> s = startService();
		a.findViewById(R.id.ButtonMain4Port).performClick();
		assertFalse(app.radarRunning);
		assertNotNull(shadowOf(app).getNextStoppedService());
		// Robolectric records stopService without destroying the service, so the test destroys it
		// and drains the looper; only then is the label read back as Start.
		s.destroy();
		idle();
		assertEquals(app.getString(R.string.start_radar), button4(a));
		// The options menu is built and prepared by hand; with the radar stopped, the start/stop
		// item is titled for starting.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		assertEquals(app.getString(R.string.lc_start_radar), menu.findItem(R.id.menu_start_stop).getTitle());
		shadowOf(a).clickMenuItem(R.id.menu_start_stop);
		assertTrue(app.radarRunning);
		startService();
		assertEquals(app.getString(R.string.stop_radar), button4(a));
	}

	@Test
	public void scanPicksSavesSpeaksShowsAndNotifiesAWord() throws Exception {
		// The views' fades run as on a device; Robolectric's own runner would play each to its
		// end at once and move the clock past the overlay's timing.
		ShadowView.setUseRealViewAnimations(true);
		GhostRadarActivity a = launch().get();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		GhostRadarService service = startService().get();
		// Velocity 0.5 against peaks of 1 holds the x ratio at 0.5, and the next line runs one
		// scan directly on the test thread instead of on its schedule.
		holdMotion(0.5f, 0, 0, 1);
		service.new ScanTask().run();
		// Entry 1145 of wordOrder is the word expected for that 0.5 ratio. The same id must reach
		// the database row for this radar start and the text of notification 1.
		int id = app.wordOrder[1145];
		String word = word(id);
		List<EventRecord> saved = app.database.getEventsForRadarStart(app.radarStartTime);
		assertEquals(1, saved.size());
		assertEquals(id, saved.get(0).getEventId());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals(word, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Speech and the on-screen word are handled through the main looper, so they are checked
		// only after it drains; the notification above was already posted without idling.
		idle();
		assertEquals(word, shadowOf(tts).getLastSpokenText());
		assertEquals(word.toUpperCase(), ((TextView) a.findViewById(R.id.WordOverlay).findViewById(R.id.word)).getText().toString());
		assertEquals(word.toUpperCase(), ((TextView) a.findViewById(R.id.ViewVox).findViewById(R.id.word)).getText().toString());
		// The speaker was lit: its light is queued to go out 13 s later.
		assertTrue(((Handler) get(a.findViewById(R.id.SpeakerPort), "handler")).hasMessages(1));
		// After draining, notification 1 has been cancelled again.
		assertNull(shadowOf(nm).getNotification(1));
		// a second word 4 s later keeps the overlay up for its own 10 s
		assertEquals(View.VISIBLE, a.findViewById(R.id.WordOverlay).getVisibility());
		// The second word arrives 4 s into the first word's display. After 7 s more, 11 s after
		// the first word, the overlay must still be up and show word 7, although the first word's
		// own 10 s would have ended by then.
		idleFor(4000);
		app.sendBroadcast(new Intent("com.obrarix.ghostradar.WORD_SPOKEN").putExtra("wordID", 7));
		idleFor(7000);
		assertEquals(View.VISIBLE, a.findViewById(R.id.WordOverlay).getVisibility());
		assertEquals(word(7).toUpperCase(), ((TextView) a.findViewById(R.id.WordOverlay).findViewById(R.id.word)).getText().toString());
	}

	private ViewSwitcher console(GhostRadarActivity a) {
		return (ViewSwitcher) a.findViewById(R.id.ConsoleSwitcher);
	}

	/**
	 * Sends only a down event at (10, 10), with no matching up; the console is expected to switch
	 * on that event alone.
	 */
	private void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void buttonsAndTapSwitchTheConsoleAndTheChoiceIsKept() {
		// Gives every media source empty media info, so Robolectric's MediaPlayer accepts the tap
		// sound's source instead of failing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putBoolean("pref_button_sound", false).commit();
		GhostRadarActivity a = launch().get();
		a.findViewById(R.id.ButtonMain2Port).performClick();
		assertEquals(R.id.ViewRadar, console(a).getCurrentView().getId());
		assertTrue(a.findViewById(R.id.ButtonMain2Port).isSelected());
		assertNull(a.tapSound);
		// A fresh launch opens on Radar, so the choice made with button 2 was stored.
		GhostRadarActivity again = launch().get();
		assertEquals(R.id.ViewRadar, console(again).getCurrentView().getId());
		// A sound setting turned on after launch still takes effect: the tap switches back to Vox
		// and creates the tap sound.
		prefs.edit().putBoolean("pref_button_sound", true).commit();
		tap(console(again));
		assertEquals(R.id.ViewVox, console(again).getCurrentView().getId());
		assertNotNull(again.tapSound);
		// With touch switching off, a tap leaves the console as it is, but the buttons still
		// switch it; the last choice, Vox, is saved as showVox true.
		prefs.edit().putBoolean("pref_console_touch_switch", false).commit();
		tap(console(again));
		assertEquals(R.id.ViewVox, console(again).getCurrentView().getId());
		again.findViewById(R.id.ButtonMain2Port).performClick();
		again.findViewById(R.id.ButtonMain1Port).performClick();
		assertEquals(R.id.ViewVox, console(again).getCurrentView().getId());
		assertTrue(app.getSharedPreferences("GhostRadarViewPrefs", 0).getBoolean("showVox", false));
	}

	@Test
	public void radarSweepFollowsSensitivityAndMovementsMakeBlips() throws Exception {
		GhostRadarActivity a = launch().get();
		ServiceController<GhostRadarService> s = startService();
		View sweep = a.findViewById(R.id.ViewRadar).findViewById(R.id.sweepImage);
		// The sweep lasts 10 s at the default sensitivity and 1 s after switching to high, once
		// the looper has delivered the change.
		assertEquals(10000, sweep.getAnimation().getDuration());
		SensitivitySettings.peekInstance().applyHigh();
		idle();
		assertEquals(1000, sweep.getAnimation().getDuration());
		// The largest ratio is 0.9 against peaks of 1; times 4 that is 3.6, which is above 3, so
		// the first blip turns red (level 0) and red is logged in eventLog.
		holdMotion(0.5f, 0.2f, 0.9f, 1);
		@SuppressWarnings("unchecked")
		List<SignalAnalyzer> blips = (List<SignalAnalyzer>) get(a.findViewById(R.id.blipContainer), "blips");
		// Sends three quick-movement broadcasts for each blip in the container, then checks only
		// the first blip.
		for (int i = 0; i < 3 * blips.size(); i++) {
			app.sendBroadcast(new Intent("com.obrarix.ghostradar.QUICK_MOVEMENT"));
		}
		idle();
		assertFalse(blips.get(0).isStale());
		assertEquals(0, blips.get(0).getColorLevel());
		assertTrue(app.eventLog.containsValue(app.getString(R.string.red)));
		// Stopping the radar and ending the service removes the sweep animation.
		app.stopRadar();
		s.destroy();
		idle();
		assertNull(sweep.getAnimation());
	}

	@Test
	public void voxShowsReadingsClearsOnStopAndKeepsStateAcrossRecreation() throws Exception {
		ActivityController<GhostRadarActivity> c = launch();
		ServiceController<GhostRadarService> s = startService();
		MotionSensor m = holdMotion(0.5f, 0, 0, 1);
		// An x offset of -1234 must appear in the raw readout as 1234; 1.2 s of looper time lets
		// the readout refresh.
		m.offsetX = -1234;
		idleFor(1200);
		View vox = c.get().findViewById(R.id.ViewVox);
		assertEquals("1234", ((TextView) vox.findViewById(R.id.xRaw)).getText().toString());
		assertTrue(((TextView) vox.findViewById(R.id.textualMessage)).getText().toString().endsWith("N"));
		HistoryGraph graph = (HistoryGraph) vox.findViewById(R.id.historyGraph);
		// A history index above 0 means the graph has recorded points.
		assertTrue((Integer) get(graph, "index") > 0);
		app.sendBroadcast(new Intent("com.obrarix.ghostradar.WORD_SPOKEN").putExtra("wordID", 7));
		idle();
		c.recreate();
		idle();
		vox = c.get().findViewById(R.id.ViewVox);
		assertEquals(word(7).toUpperCase(), ((TextView) vox.findViewById(R.id.word)).getText().toString());
		app.stopRadar();
		s.destroy();
		idle();
		graph = (HistoryGraph) vox.findViewById(R.id.historyGraph);
		// Stopping resets the history graph to index 0 and removes the small radar's animation.
		assertEquals(0, get(graph, "index"));
		assertNull(vox.findViewById(R.id.smallRadarImageView).getAnimation());
	}

	@Test
	public void warmupLightsCountFromTheRadarStart() throws Exception {
		ActivityController<GhostRadarActivity> c = launch();
		View lights = c.get().findViewById(R.id.WarmupIndicatorPort);
		Handler polling = (Handler) get(lights, "handler");
		// the last case is checked at once on resuming, after the pause stopped the polling
		int[][] cases = { { 4, 0 }, { 6, 1 }, { 20, 2 }, { 31, 3 }, { 6, 1 } };
		for (int[] minutesLit : cases) {
			app.radarStartTime = System.currentTimeMillis() - minutesLit[0] * 60000L;
			// A reference comparison picks out the fifth case, whose values equal the second
			// case's.
			if (minutesLit == cases[4]) {
				c.pause();
				assertFalse(polling.hasMessages(0));
				c.resume();
				idle();
				assertTrue(polling.hasMessages(0));
			} else {
				// Five seconds of looper time lets the indicator poll the new start time.
				idleFor(5000);
			}
			int[] ids = { R.id.light1, R.id.light2, R.id.light3 };
			int[] on = { R.drawable.decor_yellow_light, R.drawable.decor_orange_light, R.drawable.decor_red_light };
			for (int i = 0; i < 3; i++) {
				int shown = shadowOf(((ImageView) lights.findViewById(ids[i])).getDrawable()).getCreatedFromResId();
				assertEquals("minutes " + minutesLit[0] + " light " + i, i < minutesLit[1] ? on[i] : R.drawable.decor_off_light, shown);
			}
		}
	}

	@Test
	public void backKeepsTheRadarRunningUnlessStopOnExitIsSet() {
		GhostRadarActivity a = launch().get();
		// With default preferences, the back key leaves the radar running and does not set
		// youtubePromptShown.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(app.radarRunning);
		assertFalse(app.youtubePromptShown);
	}

	@Test
	public void rotationMovesTheConsoleAndHidesDialAndButtonsOnNormalScreens() {
		ActivityController<GhostRadarActivity> c = launch();
		GhostRadarActivity a = c.get();
		// The same activity instance handles the change to landscape. It moves the console
		// switcher into the landscape layout and hides the landscape dial and button container on
		// this normal-size screen.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange(new Configuration(app.getResources().getConfiguration()));
		assertSame(a, c.get());
		assertSame(a.findViewById(R.id.LayoutConsoleLand), console(a).getParent());
		assertEquals(View.GONE, a.findViewById(R.id.SensitivityDialLand).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.buttonContainerLand).getVisibility());
		// Back in portrait, the console returns to the portrait layout and the portrait dial is
		// visible.
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange(new Configuration(app.getResources().getConfiguration()));
		assertSame(a.findViewById(R.id.LayoutConsolePort), console(a).getParent());
		assertEquals(View.VISIBLE, a.findViewById(R.id.SensitivityDialPort).getVisibility());
	}
}
