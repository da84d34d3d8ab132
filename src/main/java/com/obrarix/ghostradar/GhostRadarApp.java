/*
 * Holds state shared by every screen: sensitivity settings, the event database, the motion sensor,
 * LED bitmaps, a shuffled word order, the radar-running flag and the current session's event log.
 * toggleRadar starts or stops GhostRadarService and updates radarRunning; speak forwards text to
 * the speech engine that initTextToSpeech creates. buildSessionReport turns the database events in
 * a date range into a plain-text report.
 */
package com.obrarix.ghostradar;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.text.format.DateUtils;

import com.obrarix.ghostradar.db.EventDatabase;
import com.obrarix.ghostradar.db.EventRecord;
import com.obrarix.ghostradar.sensor.MotionSensor;
import com.obrarix.ghostradar.settings.SensitivitySettings;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

public class GhostRadarApp extends Application 
									implements OnInitListener{
	

	private TextToSpeech tts;
	public boolean youtubePromptShown = false;
	/**
	 * Static and true here; it gates creating the engine, speaking and shutting down alike.
	 */
	private static boolean ttsEnabled = true;
	public SensitivitySettings sensitivitySettings;
	public EventDatabase database;
	public MotionSensor motionSensor;
	public Bitmap[] ledBitmaps;
	/**
	 * Set here together with each start or stop of the service; the activity reads it to label
	 * buttons and menu items.
	 */
	public boolean radarRunning;
	public int wordOrder[];
	public LinkedHashMap<Long,String> eventLog;
	public long radarStartTime;
	
		 
	@Override
	public void onCreate() {
		super.onCreate();
		sensitivitySettings = SensitivitySettings.getInstance(this);
		database = EventDatabase.getInstance(this);
		
		// Initialize a randomized word array
		wordOrder = new int[2290];
		for(int i=0;i < 80;i++){
			wordOrder[i] = -1;
		}
		Random rand = new Random();
		int[] topWords = new int[2130];
		for(int i=0;i<2130;i++) topWords[i] = i;
		// Only swaps are made, so each value from 0 to 2129 still appears exactly once after the
		// loop.
		for(int i=0;i<2130;i++){
			int j = rand.nextInt(2130);
			int t = topWords[i];
			topWords[i] = topWords[j];
			topWords[j] = t;
		}
		// j runs from 80 to 2209, filling the middle block.
		for(int i=0,j=80;i<2130;i++,j++){
			wordOrder[j] = topWords[i];
		}
		for(int i=2210;i<2290;i++){
			wordOrder[i] = -1;
		}
		
		// The slot order is fixed: 0 red, 1 yellow, 2 green, 3 blue.
		ledBitmaps = new Bitmap[4];
		ledBitmaps[0] = BitmapFactory.decodeResource(getResources(),R.drawable.led_red);
		ledBitmaps[1] = BitmapFactory.decodeResource(getResources(),R.drawable.led_yellow);
		ledBitmaps[2] = BitmapFactory.decodeResource(getResources(),R.drawable.led_green);
		ledBitmaps[3] = BitmapFactory.decodeResource(getResources(),R.drawable.led_blue);
	}
 
	@Override
	public void onTerminate() {
		super.onTerminate();
		if (ttsEnabled){
			// Shutdown is gated by the same flag as creation.
			tts.shutdown();
		}
	}
	
	
	public final void speak(String word){
		if (ttsEnabled){
			// QUEUE_ADD queues the word after any speech already playing instead of cutting it
			// off.
			tts.speak(word,TextToSpeech.QUEUE_ADD, null);
		}
	}
	

	public final void stopRadar() {		
		// Unlike toggleRadar, this stops the service whatever the current flag is.
		stopService(new Intent(this, GhostRadarService.class));
		radarRunning = false;
	}
	
	
	/**
	 * Each start creates a new sensor, start time and eventLog map, so a session always begins
	 * empty.
	 */
	public final void toggleRadar() {
		if (radarRunning) {	
    		stopService(new Intent(this, GhostRadarService.class));
			radarRunning = false;
	
		} else {
			// A start replaces the sensor, the start time and the event log before the service is
			// started.
			motionSensor = new MotionSensor(this);
			this.radarStartTime = System.currentTimeMillis();
			this.eventLog = new LinkedHashMap<Long,String>();
			startService(new Intent(this, GhostRadarService.class));	
			radarRunning = true;
		}
		
	}
	public final void initTextToSpeech() {
		if (ttsEnabled){
			// This object is the init listener; onInit ignores the status.
			this.tts = new TextToSpeech(this, this);
		}
	}
	
	@Override
	public  void onInit(int status) {
	}

	public final String buildSessionReport(Date from, Date to){
		List<EventRecord> rs;
		int i;
		String reportBody = "";
		
		// Fetches the events between the two dates, given as epoch milliseconds.
		rs = database.getEventsBetween(from.getTime(), to.getTime());
		
		// eventLog only exists after the radar has been started at least once; before that only
		// the range's events count.
		if((eventLog != null && eventLog.size() > 0) || rs.size() > 0){
			// The header dates show date and year only; a non-empty event log with no events in
			// range gives a header only.
			reportBody += "Report Start : " +  DateUtils.formatDateTime(this, from.getTime(), 
					DateUtils.FORMAT_SHOW_DATE | 
					DateUtils.FORMAT_SHOW_YEAR) + "\n";
			reportBody += "Report End : " +  DateUtils.formatDateTime(this, to.getTime(), 
					DateUtils.FORMAT_SHOW_DATE | 
					DateUtils.FORMAT_SHOW_YEAR) + "\n";
			
			reportBody += "\n";
	
			if(rs.size() > 0){
				reportBody += getResources().getString(R.string.words_spoken);
				reportBody += "\n";
				
				// Each event line shows time, date and year, then the word; an event whose id has
				// no matching "w" string field prints a stack trace and is left out.
				for(i=0;i<(rs.size());i++){
					Date d = new Date(rs.get(i).getEventDate());
					
					int wordID, wordResNum;
					Field wordDecField;
					try {
						wordID = rs.get(i).getEventId();
						wordDecField = R.string.class.getDeclaredField("w" + wordID);
						wordResNum = wordDecField.getInt(null);
						
						reportBody += DateUtils.formatDateTime(this, d.getTime(), 
								DateUtils.FORMAT_SHOW_TIME | 
								DateUtils.FORMAT_SHOW_DATE | 
								DateUtils.FORMAT_SHOW_YEAR) 
								+ " : " + getResources().getString(wordResNum)
								+ "\n";		
					} catch (Exception e) {
						e.printStackTrace();
					}
					
	
				}
				reportBody += "\n";
			}

		}
		// Returns an empty string when the range has no events and the event log is null or empty.
		return reportBody;
		
		
	}
	
}
