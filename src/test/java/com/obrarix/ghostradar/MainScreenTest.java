package com.obrarix.ghostradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

public class MainScreenTest extends AppTest {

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
		assertEquals(R.id.ViewVox, ((android.widget.ViewSwitcher) console).getCurrentView().getId());
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("GhostRadarActivity"));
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
		s.destroy();
		idle();
		assertEquals(app.getString(R.string.start_radar), button4(a));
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
		GhostRadarActivity a = launch().get();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		GhostRadarService service = startService().get();
		holdMotion(0.5f, 0, 0, 1);
		service.new ScanTask().run();
		int id = app.wordOrder[1065];
		String word = word(id);
		List<EventRecord> saved = app.database.getEventsForRadarStart(app.radarStartTime);
		assertEquals(1, saved.size());
		assertEquals(id, saved.get(0).getEventId());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals(word, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		idle();
		assertEquals(word, shadowOf(tts).getLastSpokenText());
		assertEquals(word.toUpperCase(), ((TextView) a.findViewById(R.id.WordOverlay).findViewById(R.id.word)).getText().toString());
		assertEquals(word.toUpperCase(), ((TextView) a.findViewById(R.id.ViewVox).findViewById(R.id.word)).getText().toString());
		// The speaker was lit: its light is queued to go out 13 s later.
		assertTrue(((Handler) get(a.findViewById(R.id.SpeakerPort), "handler")).hasMessages(1));
		assertNull(shadowOf(nm).getNotification(1));
	}
}
