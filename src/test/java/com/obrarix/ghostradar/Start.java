package com.obrarix.ghostradar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Objects;

/**
 * Starts the app as its host would, for -Dseconds (60 by default): builds the launcher activity,
 * idles the main looper, creates and destroys the services that the app starts and stops, calls
 * onInit of each new TextToSpeech, and prints each word spoken, the latest notification and the
 * start/stop button's text. Not part of the test run: mvn -q test -Dtest=Start -Dseconds=120
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController<GhostRadarService> service = null;
		TextToSpeech initialised = null;
		String spoken = null, notified = null, button = null;
		long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 60);
		while (System.currentTimeMillis() < end) {
			Thread.sleep(100);
			// Read before idling: the screen cancels the notification when the word reaches it.
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
				if (text != null && !Objects.equals(text.toString(), notified)) {
					notified = text.toString();
					System.out.println("notification: " + notified);
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent started = shadowOf(app).getNextStartedService();
			if (started != null) {
				service = Robolectric.buildService(GhostRadarService.class, started).create().startCommand(0, 1);
			}
			if (shadowOf(app).getNextStoppedService() != null && service != null) {
				service.destroy();
				service = null;
			}
			TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
			if (tts != null && tts != initialised) {
				initialised = tts;
				shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			}
			String word = tts == null ? null : shadowOf(tts).getLastSpokenText();
			if (word != null && !word.equals(spoken)) {
				System.out.println("spoken: " + word);
			}
			spoken = word;
			String label = ((Button) activity.findViewById(R.id.ButtonMain4Port)).getText().toString();
			if (!label.equals(button)) {
				System.out.println("button 4: " + label);
			}
			button = label;
		}
	}
}
