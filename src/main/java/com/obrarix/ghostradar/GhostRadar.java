/*
 * Reads the accelerometer into a Movement object. Every 13 seconds a timer task takes the largest
 * axis ratio and turns it into a position in a shuffled, padded word list, then saves, reports and
 * speaks each new word once. The saved sensitivity settings set the sensor sampling rate through
 * sensitivityChanged, which runs at creation and after every settings change. While the activity
 * is in front it raises the system screen-off timeout, and it writes the saved value back on
 * pause, stop and destroy. getReadingsEmail turns the spoken words and signalArray entries into a
 * plain text report.
 */
package com.obrarix.ghostradar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.google.tts.TTS;
import com.obrarix.common.Eula;
import com.obrarix.ghostradar.business.Movement;
import com.obrarix.ghostradar.business.SpeachListener;
import com.obrarix.ghostradar.db.EventDatabase;
import com.obrarix.ghostradar.help.AboutUs;
import com.obrarix.ghostradar.settings.AdvancedSensitivity;
import com.obrarix.ghostradar.settings.SensitivityChangeListener;
import com.obrarix.ghostradar.settings.SensitivitySettings;
import com.obrarix.ghostradar.views.DecoratedView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own accelerometer listener and its own sensitivity listener; the same instance is
 * added to SensitivitySettings in onCreate and removed in onDestroy.
 */
public class GhostRadar extends Activity implements SensorEventListener, SensitivityChangeListener {
	/**
	 * The size of the vocabulary.  Used to set the size of the words array in
	 * conjunction with the padding counts.
	 */
	private final int VOCABULARY_STRING_COUNT = 2130;
	/**
	 * The number of padding entries in front of and after the vocabulary.
	 */
	private final int VOCABULARY_PADDING = 80;
	
	DecoratedView mainView;
	/**
	 * Holds an ordered array of words that can be randomly selected for
	 * speaking.  It is an array of vocabulary word indices, -1 for padding.
	 */
	public int[] activeWordsIndices;
	/**
	 * The count of words spoken so that we don't speak one twice.
	 */
	public int spokenWordsCount;
	/**
	 * Array of all spoken words.  Values are the vocabulary word indices of
	 * each word in the order they were spoken.
	 */
	public int[] spokenWordsIndices;
	/**
	 * Array of the dates when each word in spokenWordsIndices was spoken.
	 */
	public long[] spokenWordsDates;
	/**
	 * Written by onSensorChanged and read by SpeakTask on the Timer's own thread, which divides
	 * ax, ay and az by maxAX, maxAY and maxAZ.
	 */
	public Movement movement;
	/**
	 * Set once in onCreate; stored with every saved event and printed as the start time in the
	 * report.
	 */
	public long radarStartDate;
	/**
	 * Keys are millisecond times that the report turns into Dates; LinkedHashMap keeps the report
	 * in insertion order.
	 */
	public LinkedHashMap<Long, String> signalArray;
	/**
	 * Notified in the order they were added; adding the same listener twice notifies it twice.
	 */
	private List<SpeachListener> speachListeners;
	private Timer speakTimer;
	private TTS myTts;
	/**
	 * Written just before a new TTS is created and read in onInit, so onInit speaks the latest
	 * word.
	 */
	private int ttsWordId;
	private TTS.InitListener ttsInitListener = new TTS.InitListener() {
		@Override
		public void onInit(int version) {
			try {
				// The text is found by reflection on the resource field named "w" plus the index;
				// if the lookup fails the trace is printed and nothing is spoken.
				Field field = R.string.class.getDeclaredField("w" + ttsWordId);
				int wordId = field.getInt(null);
				myTts.speak(getResources().getString(wordId), 0, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	public SensitivitySettings sensitivitySettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Eula.show(this);

		sensitivitySettings = SensitivitySettings.getInstance(getApplication());
		sensitivitySettings.addChangeListener(this);
		// Called directly so the accelerometer is registered at the current sampling rate from the
		// start.
		sensitivityChanged(sensitivitySettings);
		movement = new Movement();
		radarStartDate = System.currentTimeMillis();
		signalArray = new LinkedHashMap<Long, String>();
		speachListeners = new ArrayList<SpeachListener>();
		mainView = new DecoratedView(this);
		// Must run before the timer starts, because SpeakTask indexes activeWordsIndices.
		populateWords();
		speakTimer = new Timer();
		// The first run comes after 13000 ms and then every 13000 ms, on the Timer's background
		// thread.
		speakTimer.scheduleAtFixedRate(new SpeakTask(), 13000, 13000);
		setContentView(mainView);
		mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id){
			case 0:{
				// Runs each time dialog 0 is shown, so the checked row follows the current
				// setting; the mode is used directly as the list position, 0 to 3 in the same
				// order as the items.
				int mode = SensitivitySettings.peekInstance().getSensitivity();
				AlertDialog alertDialog = (AlertDialog) dialog;
				if (alertDialog.getListView().getCheckedItemPosition()!=mode){
					alertDialog.getListView().setItemChecked(mode, true);
				}
				break;
			}
		}
		super.onPrepareDialog(id, dialog);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id){
		
			case 0:{
				// The item order must match the positions handled in the OK handler and in
				// onPrepareDialog.
				final CharSequence[] items = {
						getResources().getString(R.string.low),
						getResources().getString(R.string.medium),
						getResources().getString(R.string.high),
						getResources().getString(R.string.advanced)
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.sensitivity);
				// The back key does not close the dialog; only OK or Cancel do.
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						AlertDialog alertDialog = (AlertDialog) dialog;
						// The choice is read from the list's checked position; -1 (nothing
						// checked) matches no case, so nothing is applied.
						int item = alertDialog.getListView().getCheckedItemPosition();
						switch(item){
							case 0:
								SensitivitySettings.peekInstance().applyLow();
								break;
							case 1:
								SensitivitySettings.peekInstance().applyMedium();
								break;
							case 2:
								SensitivitySettings.peekInstance().applyHigh();
								break;
							case 3:
								SensitivitySettings.peekInstance().applyAdvanced();
								// Advanced applies the advanced values and also opens the
								// AdvancedSensitivity screen.
								Intent myIntent = new Intent().setClass(GhostRadar.this, AdvancedSensitivity.class);
								startActivity( myIntent );
								break;
								
						}

					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				// The listener is empty because the list keeps the checked row itself and OK reads
				// it; -1 leaves nothing checked until onPrepareDialog sets the row.
				builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
					}
				});
				dialog = builder.create();
				
				break;
			}
		}
		return dialog;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Items 0 and 1 are removed and added again each time the menu is prepared, so they never
		// appear twice.
		menu.removeItem(0);
		menu.removeItem(1);
		MenuItem settingsItem = menu.add(0, 0, 0, "Sensitivity");
		settingsItem.setIcon(android.R.drawable.ic_menu_preferences);
		MenuItem helpItem = menu.add(0, 1, 0, "About Us");
		helpItem.setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The ids match those given in onPrepareOptionsMenu.
		switch (item.getItemId()) {
		case 0:
			showDialog(0);
			break;
		case 1:
			Intent myIntent = new Intent().setClass(this, AboutUs.class);
			startActivity( myIntent );
			break;
		}
        return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onStart() {
		super.onStart();
		// Repeated calls are harmless because the original timeout is read only on the first call.
		disableSavers();
	}
	@Override
	public void onRestart() {
		super.onRestart();
		disableSavers();
	}
	@Override
	public void onResume() {
		super.onResume();
		disableSavers();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Writes back the timeout saved by disableSavers.
		enableSavers();
	}
	@Override
	public void onStop() {
		super.onStop();
		enableSavers();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		enableSavers();
		// Stops all further SpeakTask runs.
		speakTimer.cancel();
		sensitivitySettings.removeChangeListener(this);
		((SensorManager)getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
		if (myTts != null) myTts.shutdown();
	}
	// -8 means the original screen timeout has not been read yet
	private int screenTimeout = -8;

	private void enableSavers() {
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, screenTimeout);
	}
	private void disableSavers() {
		if (screenTimeout == -8) {
			// Falls back to 60000 ms when the setting is missing.
			screenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		}
		// 3600000 ms keeps the screen on for one hour.
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 3600000);
	}

	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	private KeyguardManager mKeyguardManager;
	private synchronized void enableKeyguard( ) {
		// Releases the lock only if this activity holds one, then clears it so it can be taken
		// again.
		if( mKeyguardLock != null ) {
			mKeyguardLock.reenableKeyguard();
			mKeyguardLock = null;
		}
	}

	private synchronized void disableKeyguard( ) {
		// Takes a new lock only when none is held, so repeated calls do nothing until
		// enableKeyguard runs.
		if( mKeyguardLock == null ) {
			mKeyguardLock = mKeyguardManager.newKeyguardLock( "GHOSTRADAR" );
			mKeyguardLock.disableKeyguard();
		}
	}
	/*******************************
	 * Methods for talking to speach listeners
	 */
	/**
	 * Call this method to add an object that will be notified when a word
	 * is spoken in Ghost Radar.
	 * @param l
	 */
	public void addSpeachListener(SpeachListener l){
		speachListeners.add(l);
	}
	/**
	 * Notify all speach listeners that a word has been spoken.
	 * @param id
	 */
	private void notifySpeachListeners(int id){
		// Listeners are called in turn on the caller's thread; from SpeakTask that is the timer
		// thread.
		for(SpeachListener l: speachListeners){
			l.wordSpoken(id);
		}
		ttsWordId = id;
		// A new TTS engine is created per word, and the previous one is shut down; onInit speaks
		// whatever ttsWordId holds when initialisation finishes.
		if (myTts != null) myTts.shutdown();
		myTts = new TTS(this, ttsInitListener, true);
	}
	/*****************************************
	 * Interface member functions
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	public void onSensorChanged(SensorEvent event) {
		// Values 0, 1 and 2 are the accelerometer's x, y and z axes.
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		movement.move(x,y,z);
	}
	private void populateWords(){
		// With 2130 words and 80 padding the layout is: 80 entries of -1 at 0..79, the shuffled
		// indices at 80..2209, and 80 entries of -1 at 2210..2289, 2290 in all.
		activeWordsIndices = new int[VOCABULARY_STRING_COUNT+VOCABULARY_PADDING*2];
		spokenWordsCount = 0;
		// Each vocabulary index is stored at most once, so 2130 spoken slots are the most ever
		// used and the array never overflows.
		spokenWordsIndices = new int[VOCABULARY_STRING_COUNT+VOCABULARY_PADDING*2];
		spokenWordsDates = new long[VOCABULARY_STRING_COUNT+VOCABULARY_PADDING*2];
		int arrayIndex = 0;
		for (int i = 0; i < VOCABULARY_PADDING; i++) {
			activeWordsIndices[arrayIndex++] = -1;
		}
		// Select a random set of words out of the vocabulary
		Random rgen = new Random();  // Random number generator	 
		int tmpArray[] = new int[VOCABULARY_STRING_COUNT];
		for (int i=0; i < VOCABULARY_STRING_COUNT; i++) {
			tmpArray[i] = i;
		}

		// Randomly swap elements of the array.
		for (int i=0; i < VOCABULARY_STRING_COUNT; i++) {
			// Each position is swapped with a random position anywhere in the array, so every
			// index is still present exactly once.
			int randomPosition = rgen.nextInt(VOCABULARY_STRING_COUNT);
			int temp = tmpArray[i];
			tmpArray[i] = tmpArray[randomPosition];
			tmpArray[randomPosition] = temp;
		}
		// Set the active words indices
		for (int i=0; i < VOCABULARY_STRING_COUNT; i++) {
			activeWordsIndices[arrayIndex++] = tmpArray[i];
		}
		// Fills the rest of the array with trailing padding.
		while (arrayIndex < (VOCABULARY_STRING_COUNT+VOCABULARY_PADDING*2)) {
			activeWordsIndices[arrayIndex++] = -1;
		}
	}
	protected boolean alreadySpokeIndex(int index){
		boolean alreadySpoke = false;
		// Linear scan of the spoken entries only; it returns true if the index appears among the
		// first spokenWordsCount of them.
		for(int i=0;i<spokenWordsCount;i++){
			if(spokenWordsIndices[i]==index){
				alreadySpoke = true;
			}
		}
		return alreadySpoke;
	}
	private class SpeakTask extends TimerTask {
		public void run() {
			// A zero maximum gives NaN or Infinity; NaN fails both comparisons below and Infinity
			// fails the upper one, so nothing is spoken on those ticks.
			float ratioX = Math.abs(movement.ax/movement.maxAX);
			float ratioY = Math.abs(movement.ay/movement.maxAY);
			float ratioZ = Math.abs(movement.az/movement.maxAZ);
			float ratio = Math.max(ratioX, Math.max(ratioY, ratioZ));
			if(ratio > 0 && ratio < 1){
				// ratio lies strictly between 0 and 1, so index runs over the whole array, 0..2289;
				// ratio 0.5 gives index 1145. Indices below 80 (ratio under about 0.035) or above
				// 2209 hit the padding and speak nothing.
				int index = (int)(activeWordsIndices.length*ratio);
				int vocabularyIndex = activeWordsIndices[index];
				if (vocabularyIndex >= 0) {
					if(!alreadySpokeIndex(vocabularyIndex)){
						// The index and time are written before the count goes up, so the report
						// only reads filled slots.
						spokenWordsIndices[spokenWordsCount] = vocabularyIndex;
						spokenWordsDates[spokenWordsCount]=System.currentTimeMillis();
						spokenWordsCount++;
						// The event is saved with type 0, the vocabulary index, the radar start
						// time, five raw sensitivity values and an empty string, before any
						// listener is told.
						EventDatabase.getInstance(getApplication()).saveEvent(0, vocabularyIndex, radarStartDate,
								sensitivitySettings.getRawValue(0), sensitivitySettings.getRawValue(1),
								sensitivitySettings.getRawValue(2), sensitivitySettings.getRawValue(3),
								sensitivitySettings.getRawValue(4), "");
						notifySpeachListeners(vocabularyIndex);
					}
				}
			}
		}
	}
	/**
	 * Returns an empty string when there are no signals and no spoken words. Otherwise it gives
	 * start and end times, then lines of the form "date : word", then lines of the form "date :
	 * signal".
	 */
	public String getReadingsEmail() {
		String body = "";
		if (signalArray.size() > 0 || spokenWordsCount > 0) {
			Date startDate = new Date(radarStartDate);
			Date endDate = new Date(System.currentTimeMillis());
			body = body + getResources().getString(R.string.radar_start) + " : " + startDate + "\n";
			body = body + getResources().getString(R.string.radar_end) + " : " + endDate + "\n";	
			body = body + "\n";
			if (spokenWordsCount > 0) {
				body = body + getResources().getString(R.string.words_spoken) + "\n";	
				for (int i = 0; i < spokenWordsCount; i++) {
					Date timeSpoke = new Date(spokenWordsDates[i]);
					Field field;
					try {
						// The word text comes from the resource named "w" plus the index; if the
						// lookup fails, that word's line is left out.
						field = R.string.class.getDeclaredField("w" + spokenWordsIndices[i]);
						int wordId = field.getInt(null);
						body = body + timeSpoke + " : " + getResources().getString(wordId) + "\n";	
					} catch (Exception e) { e.printStackTrace(); }
				}
				body = body + "\n";
			}
			if (signalArray.size() > 0) {
				body = body + getResources().getString(R.string.signals_detected) + "\n";	
				// Iterates in insertion order, so signals are listed in the order they were added.
				Set<Long> keys = signalArray.keySet();
				Iterator<Long> it = keys.iterator();
				while (it.hasNext()) {
					Long time = it.next();
					Date d = new Date(time);
					body = body + d + " : " + signalArray.get(time) + "\n";
				}
			}
		}
		return body;
	}
	@Override
	public void sensitivityChanged(SensitivitySettings sensitivitySettings) {
		float scanFreq = sensitivitySettings.getRawValue(0);
		int delay_val = 0;
		// Scan frequency picks the rate: below 3.3 gives UI delay, above 6.6 gives NORMAL, and 3.3
		// to 6.6 gives FASTEST. For example, 5.0 leads to delay_val 2, which is FASTEST.
		if(scanFreq < 3.3){
			delay_val = 0;
		}else if(scanFreq > 6.6){
			delay_val = 1;
		}else{
			delay_val = 2;
		}
		SensorManager sm = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Runs on every sensitivity change as well as from onCreate, so this listener is
		// registered again each time, until onDestroy unregisters it.
		sm.registerListener(this, accelerometer, 
				delay_val==0?SensorManager.SENSOR_DELAY_UI:
				(delay_val==1?SensorManager.SENSOR_DELAY_NORMAL:SensorManager.SENSOR_DELAY_FASTEST));
	}
}
