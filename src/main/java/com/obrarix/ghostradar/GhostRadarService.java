/*
 * Runs a repeating scan while the radar is started. Every 13 seconds a timer task reads the shared
 * MotionSensor from the application object and turns its strongest normalized velocity into an
 * index into the app's word order. For each word not yet spoken this session, it saves an event to
 * the database, broadcasts WORD_SPOKEN and updates a notification. startRadar must run before the
 * task, because it creates the per-session spoken-word list and replaces any earlier timer;
 * onDestroy cancels the timer and broadcasts RADAR_STOPPED.
 */
package com.obrarix.ghostradar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.obrarix.ghostradar.sensor.MotionSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GhostRadarService extends Service {

	final class ScanTask extends TimerTask {
		
		public final void run() {
			// The scan is skipped during the first 30 minutes after radarStartTime unless the
			// warm-up preference, which defaults to true, is set.
			if (PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_speak_during_warmup", true) || System.currentTimeMillis() - app.radarStartTime >= 1000*60*30) {
				// After four hours of running, the radar is stopped and the process exits.
				if (System.currentTimeMillis() - app.radarStartTime > 1000*60*60*4) {
					app.stopRadar();
					System.exit(-1);
				}
				MotionSensor motion = app.motionSensor;
				// Each axis is divided by its running maximum from MotionSensor, so level is the
				// largest ratio, from 0 to 1. While all maxima are still zero the ratios are NaN,
				// the cast below yields index 0, and nothing is spoken.
				float level = Math.max(Math.abs(motion.velocityX / motion.maxVelocityX), Math.max(Math.abs(motion.velocityY / motion.maxVelocityY), Math.abs(motion.velocityZ / motion.maxVelocityZ)));
				
				// The level spans the whole padded word order. Example: level 0.5 gives index 1145.
				// Level 1.0 gives 2290, which the bounds check rejects, as it does index 0.
				int soundIndex = (int)(app.wordOrder.length * level);
				if (soundIndex > 0 && soundIndex < app.wordOrder.length) {
					int wordId = app.wordOrder[soundIndex];
					// A negative wordOrder entry means no word for that index.
					if (wordId >= 0 && !spokenWordIds.contains(Integer.valueOf(wordId))) {
						// Recording the id first limits each word to one report per radar session,
						// since the list is reset only by startRadar.
						spokenWordIds.add(Integer.valueOf(wordId));
                        app.database.saveEvent(0, wordId, app.radarStartTime, app.sensitivitySettings.getRawValue(0), app.sensitivitySettings.getRawValue(1), app.sensitivitySettings.getRawValue(2), app.sensitivitySettings.getRawValue(3), app.sensitivitySettings.getRawValue(4), "");
						Intent wordIntent = new Intent("com.obrarix.ghostradar.WORD_SPOKEN");
						wordIntent.putExtra("wordID", wordId);
						sendBroadcast(wordIntent);

						NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
						Notification notify;
						Context context = getApplicationContext();
						String notification = "";
						int maxWords = Math.min(5, spokenWordIds.size());
		
						Field field = null;
						// The text lists up to five words, newest first, by walking the list
						// backwards. Each word's text is found by reflection on an R.string field
						// named w plus the id.
						for (int i = 0; i < maxWords; i++) {
							if (i != 0)
								notification += ", ";
							try {
								field = R.string.class.getDeclaredField("w" + spokenWordIds.get(spokenWordIds.size()-1-i));
								notification += getResources().getString(field.getInt(null));
							}
							catch (Exception ex) {
								// We should not get an exception here unless the strings file has been modified.
							}
						}
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(GhostRadarService.this, GhostRadarActivity.class), 0);
						
						notify = (new NotificationCompat.Builder(context))
							.setSmallIcon(R.drawable.icon)
							.setTicker(getResources().getString(R.string.words_spoken))
							.setContentTitle(getResources().getString(R.string.words_spoken))
							.setContentText(notification)
							.setContentIntent(contentIntent)
							.setWhen(System.currentTimeMillis())
							.setLights(0xFF00FF00, 400, 200)
							.build();
						
						// The fixed id 1 makes each new notification replace the previous one.
						nm.notify(1, notify);
					}
				}
			}
		}
		
	}

	private final int RADAR_SCAN_INTERVAL = 13000;  // Measured in milliseconds.
	private GhostRadarApp app;
	private List<Integer> spokenWordIds;
	private Timer timer;
	
	public GhostRadarService() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
        app = (GhostRadarApp)getApplication();
	}
	
	private void startRadar() {
		// A fresh list lets words spoken in an earlier session be reported again. Cancelling the
		// old timer keeps repeated start requests from running several scan tasks at once.
		spokenWordIds = new ArrayList<Integer>();
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		// The first scan fires one interval after start, then every 13 seconds at a fixed rate.
		timer.scheduleAtFixedRate(new ScanTask(), RADAR_SCAN_INTERVAL, RADAR_SCAN_INTERVAL);
		sendBroadcast(new Intent("com.obrarix.ghostradar.RADAR_STARTED"));		
	}
	
	public void onStart(Intent intent, int startId) {
		startRadar();
	}
	
	/**
	 * Not calling super means onStart is not also run from here, so the radar starts once per
	 * request. START_NOT_STICKY keeps the system from restarting the service after it is killed.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		startRadar();
		return START_NOT_STICKY;
	}

	public void onDestroy() {
		super.onDestroy();
		
		timer.cancel();
		timer = null;

		sendBroadcast(new Intent("com.obrarix.ghostradar.RADAR_STOPPED"));
	}
}
