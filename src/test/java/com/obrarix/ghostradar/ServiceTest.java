/*
 * Runs GhostRadarService's ScanTask by hand at held motion levels and checks what reaches the
 * event database and the notification. Each test toggles the radar and starts the service first,
 * and saved() counts only the rows for the current radarStartTime.
 */
package com.obrarix.ghostradar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;

public class ServiceTest extends AppTest {

	private int saved() {
		return app.database.getEventsForRadarStart(app.radarStartTime).size();
	}

	private void scan(GhostRadarService service, float level) throws Exception {
		holdMotion(level, 0, 0, 1);
		// The scan runs at once on the test thread, so its result can be asserted right after the
		// call returns.
		service.new ScanTask().run();
	}

	@Test
	public void wordPickSkipsBoundsAndPaddingAndSpeaksEachWordOncePerStart() throws Exception {
		app.toggleRadar();
		ServiceController<GhostRadarService> s = startService();
		scan(s.get(), 1f);
		scan(s.get(), 0f);
		scan(s.get(), 0.03f);
		assertEquals(0, saved());
		scan(s.get(), 0.5f);
		scan(s.get(), 0.5f);
		assertEquals(1, saved());
		s.startCommand(0, 2);
		scan(s.get(), 0.5f);
		assertEquals(2, saved());
		// Level 0.5 maps to wordOrder[(int) (2290 * 0.5)], which is index 1145.
		assertEquals(app.wordOrder[1145], app.database.getEventsForRadarStart(app.radarStartTime).get(0).getEventId());
	}

	@Test
	public void notificationListsTheLastFiveWordsNewestFirst() throws Exception {
		app.toggleRadar();
		ServiceController<GhostRadarService> s = startService();
		StringBuilder expected = new StringBuilder();
		for (int i = 1; i <= 6; i++) {
			scan(s.get(), 0.1f * i);
			if (i > 1) {
				// Each level picks wordOrder[(int) (2290 * level)], so 0.3 gives 687. The first of
				// the six words falls out of the five shown, and inserting at the front builds the
				// list newest first.
				expected.insert(0, word(app.wordOrder[(int) (2290 * (0.1f * i))]) + (i > 2 ? ", " : ""));
			}
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals(expected.toString(), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void warmupPreferenceHoldsWordsForTheFirstHalfHour() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_speak_during_warmup", false).commit();
		app.toggleRadar();
		ServiceController<GhostRadarService> s = startService();
		scan(s.get(), 0.5f);
		assertEquals(0, saved());
		// 31 × 60000 = 1,860,000 ms, which moves the session start past the half hour.
		app.radarStartTime -= 31 * 60000L;
		scan(s.get(), 0.5f);
		assertEquals(1, saved());
	}
}
