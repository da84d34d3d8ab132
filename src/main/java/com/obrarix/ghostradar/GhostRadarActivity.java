/*
 * Runs the main radar screen: it starts or stops the radar through the shared application object,
 * flips a console between a radar display and a VOX display, and moves that console between
 * portrait and landscape containers. Broadcasts for a spoken word, radar start or stop, and a
 * sensitivity change reach a receiver that is registered in onResume and removed in onPause. That
 * receiver recomputes the poll period, reschedules a repeating runnable that refreshes the VOX
 * view, and posts messages to a handler that relabels both start buttons. The child views start
 * and stop their own updates in step with onResume and onPause, and around configuration changes.
 */
package com.obrarix.ghostradar;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.obrarix.ghostradar.dialogs.SensitivityDialog;
import com.obrarix.ghostradar.dialogs.YoutubePopupDialog;
import com.obrarix.ghostradar.help.HelpActivity;
import com.obrarix.ghostradar.settings.AdvancedSensitivity;
import com.obrarix.ghostradar.settings.SensitivitySettings;
import com.obrarix.ghostradar.settings.SettingsActivity;
import com.obrarix.ghostradar.views.DateRangeActivity;
import com.obrarix.ghostradar.views.SessionListView;
import com.obrarix.ghostradar.views.ViewRadar;
import com.obrarix.ghostradar.views.ViewSensitivityDial;
import com.obrarix.ghostradar.views.ViewSpeaker;
import com.obrarix.ghostradar.views.ViewVox;
import com.obrarix.ghostradar.views.ViewWarmupIndicator;
import com.obrarix.ghostradar.views.ViewWordOverlay;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class GhostRadarActivity extends FragmentActivity
       implements OnClickListener {

	/**
	 * Bundle key for the VOX view's saved state, written in onSaveInstanceState and read back in
	 * onRestoreInstanceState.
	 */
	private final static String 
		VOX_BUNDLE_INSTANCE = "voxInstance"; 
	
	/**
	 * Broadcast actions handled by the receiver below; onResume registers each one with its own
	 * IntentFilter.
	 */
	private final static String 
		WORD_SPOKEN = "com.obrarix.ghostradar.WORD_SPOKEN";
	private final static String
		RADAR_STARTED = "com.obrarix.ghostradar.RADAR_STARTED";
	private final static String
		RADAR_STOPPED = "com.obrarix.ghostradar.RADAR_STOPPED";
	private final static String
		SENSITIVITY_CHANGED = "com.obrarix.ghostradar.SENSITIVITY_CHANGED";
	
	// Tags set in various XML layout files to identify views
	private final static String
		TAG_ROOT_PORT = "TAG_ROOT_PORT";
	/**
	 * Compared in updateConsoleLayout against the tag of the root switcher's current child, to
	 * tell whether the layout already matches the device orientation.
	 */
	private final static String
		TAG_ROOT_LAND = "TAG_ROOT_LAND";
	/**
	 * In onClick, BTN1 shows VOX, BTN2 shows radar, BTN3 opens the session list, BTN4 toggles the
	 * radar, and DIAL opens the sensitivity dialog.
	 */
	private final static String
		TAG_BTN1 = "TAG_BTN1";
	private final static String
		TAG_BTN2 = "TAG_BTN2";
	private final static String
		TAG_BTN3 = "TAG_BTN3";
	private final static String
		TAG_BTN4 = "TAG_BTN4";
	private final static String
		TAG_DIAL = "TAG_DIAL";
	
	//MessageConstants:
	private final static int
		RADAR_STARTED_MSG = 0,
		RADAR_STOPPED_MSG = 1;
	
	//*********************************************************************************
	// Handler class to receive radar state messages
	// Update button text for start/stop of the radar
	//*********************************************************************************		
    static final class RadarStateHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a finished activity reachable; once the
         * activity has been collected, get() returns null and the message is ignored.
         */
        private WeakReference<GhostRadarActivity> activityRef;
    	
        RadarStateHandler(GhostRadarActivity activity) {
        	activityRef = new WeakReference<GhostRadarActivity>(activity);
        } 
        
    	/**
    	 * Both the portrait and the landscape start buttons are relabelled, because both sit in
    	 * the view hierarchy and only one is visible at a time.
    	 */
    	@Override
    	public final void handleMessage(Message msg) {
    		GhostRadarActivity activity = activityRef.get();
    		if(activity != null){
    			// A what value other than the two constants changes nothing.
    			switch(msg.what){
    			case RADAR_STARTED_MSG:
    		    	activity.startButtonPort.setText(
    		    			activity.getResources().getString(R.string.stop_radar));
    		    	activity.startButtonLand.setText(
    		    			activity.getResources().getString(R.string.stop_radar));
    				break;
    			case RADAR_STOPPED_MSG:
    		    	activity.startButtonPort.setText(
    		    			activity.getResources().getString(R.string.start_radar));
    		    	activity.startButtonLand.setText(
    		    			activity.getResources().getString(R.string.start_radar));
    				break;
    			}
    		}
    	}
    };

	/* Data members */	
	GhostRadarApp app;
    /**
     * Compared with consoleSwitcher.getCurrentView() to tell which console child is on screen.
     */
    ViewRadar radarView;
    private ViewSwitcher rootSwitcher;
    private ViewSwitcher consoleSwitcher;
    private ViewVox voxView;
    private ViewWordOverlay wordOverlay;
    /**
     * Screen size bucket from Configuration.screenLayout masked with SCREENLAYOUT_SIZE_MASK, or 0
     * if reading it failed; updateConsoleLayout uses it to decide whether to show the dial and
     * buttons.
     */
    private int screenLayout;
    
    private NotificationManager notificationManager;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
    private Button startButtonPort;
    private Button startButtonLand;
    private FrameLayout consolePortContainer;
    private FrameLayout consoleLandContainer;
    /**
     * Replaced on every tap; each player releases itself in its completion listener.
     */
    MediaPlayer tapSound;
    
    /**
     * Milliseconds between VOX updates, computed as the scaled value of sensitivity setting 2
     * times 1000; for example, a scaled value of 1.5 gives 1500 ms.
     */
    private long radarPeriod;
    /**
     * Carries the radar state messages and also schedules pollRunnable, so removeCallbacks on it
     * stops the poll chain.
     */
    private Handler handler = new RadarStateHandler(this);
    
 // Runnable for timer to continuously add readings to the VOX display 
    private Runnable pollRunnable = new Runnable() { 
    // Reposts itself whether or not the radar is running, so the chain ends only through
    // handler.removeCallbacks in onPause or on RADAR_STOPPED; radarPeriod is read again at each
    // repost.
    public void run() {   
    	if (app.radarRunning) {                
    	voxView.updateDisplay(); 
    } 
     //Schedule next poll after the radar period  
    	handler.postDelayed(this, radarPeriod); 
    	} 
    }; 
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the application object
        app = (GhostRadarApp) this.getApplication();        
        // Forcing radarRunning to false makes the next toggleRadar take its start branch, so every
        // creation of this activity begins a new radar session with a fresh sensor, start time and
        // event log.
        app.radarRunning = false;
        app.toggleRadar();
                
        notificationManager = 
        			(NotificationManager)getSystemService(
        					Context.NOTIFICATION_SERVICE);

        
        // If reading the field throws, screenLayout stays 0, which matches none of the small,
        // normal or large constants, so updateConsoleLayout falls to its last branch and shows the
        // dial and buttons.
        try {
        	 Configuration config = getResources().getConfiguration();
             Field f = Configuration.class.getDeclaredField("screenLayout");
             screenLayout = f.getInt(config) & Configuration.SCREENLAYOUT_SIZE_MASK;
        } catch (Throwable t) {
        	screenLayout = 0;
        }

        // The view lookups below depend on this layout, which holds both the portrait and the
        // landscape sets of views.
        setContentView(R.layout.main);
        
        rootSwitcher = (ViewSwitcher) findViewById(R.id.root_switcher);
        
        consolePortContainer = (FrameLayout) findViewById(R.id.LayoutConsolePort);
        consoleLandContainer = (FrameLayout) findViewById(R.id.LayoutConsoleLand);
        
        consoleSwitcher = (ViewSwitcher) findViewById(R.id.ConsoleSwitcher);
        // The listener returns false, so the touch is not consumed; it reads the default
        // preferences on each event, and both preferences default to true when unset.
        consoleSwitcher.setOnTouchListener(new View.OnTouchListener() {            
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	SharedPreferences mPrefs = 
            			PreferenceManager.getDefaultSharedPreferences(GhostRadarActivity.this);
            	
            	if (mPrefs.getBoolean("pref_console_touch_switch",true)) {
            		if (mPrefs.getBoolean("pref_button_sound",true)){
            			tapSound = MediaPlayer.create(GhostRadarActivity.this.app, R.raw.tap);
    		        	if(tapSound != null){
    		        		tapSound.start();
    		        		tapSound.setOnCompletionListener(new OnCompletionListener(){
    		        			public void onCompletion(MediaPlayer mp){
    		        				mp.release();
    		        			};
    		        		});		
    		        	}
            		}
	                // Switch between Radar and Vox when user taps console
            		ViewSwitcher switcher = (ViewSwitcher) v;
	                // Flips the console: if radar is showing, VOX is shown, and otherwise radar is
	                // shown.
	                setVoxShown(switcher.getCurrentView() == radarView);	                
            	}            
                return false;
            }
        });
        
        radarView = (ViewRadar) findViewById(R.id.ViewRadar);
        voxView = (ViewVox) findViewById(R.id.ViewVox);
        wordOverlay = (ViewWordOverlay) findViewById(R.id.WordOverlay);
        // The start buttons are kept as fields so the handler and onResume can set their text.
        startButtonPort = (Button) findViewById(R.id.ButtonMain4Port);
        startButtonPort.setOnClickListener(this);
        startButtonLand = (Button) findViewById(R.id.ButtonMain4Land);
        startButtonLand.setOnClickListener(this);
        
        // Set click handlers on all views that require it
        ViewSensitivityDial dialPort = (ViewSensitivityDial) findViewById(R.id.SensitivityDialPort);
        dialPort.setOnClickListener(this);
        ViewSensitivityDial dialLand = (ViewSensitivityDial) findViewById(R.id.SensitivityDialLand);
        dialLand.setOnClickListener(this);
        Button button;
        button = (Button) findViewById(R.id.ButtonMain1Port);
        button.setOnClickListener(this);
        button = (Button) findViewById(R.id.ButtonMain2Port);
        button.setOnClickListener(this);
        button = (Button) findViewById(R.id.ButtonMain3Port);
        button.setOnClickListener(this);
        button = (Button) findViewById(R.id.ButtonMain1Land);
        button.setOnClickListener(this);
        button = (Button) findViewById(R.id.ButtonMain2Land);
        button.setOnClickListener(this);
        button = (Button) findViewById(R.id.ButtonMain3Land);
        button.setOnClickListener(this);
     
        //Application shared preferences
		prefs = getSharedPreferences("GhostRadarViewPrefs", MODE_PRIVATE);
		// The editor is kept for later writes of showVox in setVoxShown.
		prefsEditor = prefs.edit();
		//setup for paid version
		prefsEditor.putBoolean("paidVersion",true);
		// commit writes synchronously before onCreate continues.
		prefsEditor.commit();
		
		// Hardware volume keys adjust the media stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);        

		// Creates the speech engine that app.speak uses when the receiver handles WORD_SPOKEN.
		app.initTextToSpeech();        
    }

    @Override
	protected void onStart() {
		super.onStart();
	
		// The flag is reset by the back key in onKeyDown, so the popup can appear once per launch
		// unless hideYoutubePopup is true.
		if(app.youtubePromptShown == false){
			app.youtubePromptShown = true;
			if (prefs.getBoolean("hideYoutubePopup",false) == false){
				YoutubePopupDialog yt = new YoutubePopupDialog();
				yt.show(getSupportFragmentManager(), "GhostRadarActivity");
			}
		}
	}

	@Override
    public void onResume() {
        super.onResume();
        // Keep screen from turning off and set VOX visibility
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // showVox defaults to true; setVoxShown also writes the value back, so the choice survives
        // pauses.
        setVoxShown(prefs.getBoolean("showVox", true));
        // Clears notification id 1 when the screen returns to the front.
        notificationManager.cancel(1);
        // register broadcast receiver actions that this activity handles
		app.registerReceiver(receiver,new IntentFilter(WORD_SPOKEN));
		app.registerReceiver(receiver,new IntentFilter(RADAR_STARTED));
		app.registerReceiver(receiver,new IntentFilter(RADAR_STOPPED));
		app.registerReceiver(receiver,new IntentFilter(SENSITIVITY_CHANGED));

        // The poll chain is cleared first so that resuming never leaves two chains posting at
        // once.
        if(app.radarRunning) {
        	radarPeriod = (long) (app.sensitivitySettings.getScaledValue(2) * 1000);
        	handler.removeCallbacks(pollRunnable);
    		handler.postDelayed(pollRunnable, radarPeriod);
    		
        	startButtonPort.setText(getResources().getString(R.string.stop_radar));
        	startButtonLand.setText(getResources().getString(R.string.stop_radar));
        }
        else{
        	startButtonPort.setText(getResources().getString(R.string.start_radar));
        	startButtonLand.setText(getResources().getString(R.string.start_radar));
        }
        // Start updating all our views
        voxView.register();
		// The view updates started here are stopped one for one in onPause.
		radarView.start();
		((ViewWarmupIndicator) findViewById(R.id.WarmupIndicatorPort)).register();
		((ViewWarmupIndicator) findViewById(R.id.WarmupIndicatorLand)).register();
		((ViewSpeaker) findViewById(R.id.SpeakerPort)).register();
		((ViewSpeaker) findViewById(R.id.SpeakerLand)).register();
		((ViewSensitivityDial) findViewById(R.id.SensitivityDialPort)).start();
		((ViewSensitivityDial) findViewById(R.id.SensitivityDialLand)).start();
		wordOverlay.registerWordReceiver();
        // Runs after the views restart, so an orientation change made while paused is applied on
        // return.
        updateConsoleLayout();
	}

    @Override
    public void onPause() {
        super.onPause();       
  		// Stops only the display polling; app.radarRunning and the radar itself are left as they
  		// are.
  		handler.removeCallbacks(pollRunnable);

  		 // unregister broadcast receivers
		app.unregisterReceiver(receiver);

        // Stop updating all our views
		voxView.unregister();
		radarView.stop();
		((ViewWarmupIndicator) findViewById(R.id.WarmupIndicatorPort)).unregister();
		((ViewWarmupIndicator) findViewById(R.id.WarmupIndicatorLand)).unregister();
		((ViewSpeaker) findViewById(R.id.SpeakerPort)).unregister();
		((ViewSpeaker) findViewById(R.id.SpeakerLand)).unregister();
		((ViewSensitivityDial) findViewById(R.id.SensitivityDialPort)).stop();
		((ViewSensitivityDial) findViewById(R.id.SensitivityDialLand)).stop();
		wordOverlay.unregisterWordReceiver();
    }

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads back the bundle written under the same key in onSaveInstanceState.
		voxView.restoreState(savedInstanceState.getBundle(VOX_BUNDLE_INSTANCE));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(VOX_BUNDLE_INSTANCE, voxView.saveState());
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);        
        // Save the VOX state and stop the view updates
        Bundle voxState = voxView.saveState();
        // The VOX and radar views are stopped before updateConsoleLayout moves the console
        // switcher to the other container, then restarted, and the saved VOX state is put back
        // last.
        voxView.unregister();
        radarView.stop();        
        // Change layout that needs changing
        updateConsoleLayout();        
        // Restart the view updates with the new layout
        voxView.register();
        radarView.start();
        voxView.restoreState(voxState);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	// Back resets the popup flag; when pref_stop_radar_on_exit is true (default false), it
    	// stops the radar service and ends the process, and otherwise default back handling
    	// follows.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		app.youtubePromptShown = false;
    		
    		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_stop_radar_on_exit",false)){
    				app.stopRadar();
    				System.exit(0);
    		}
    	}
    	// Key events other than back get only the default handling.
    	return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.main_menu, menu);
    	return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the start/stop item's title and icon follow
        // app.radarRunning.
        MenuItem menuItem = menu.findItem(R.id.menu_start_stop);
        if (null != menuItem) {
	        if (app.radarRunning) {
	            menuItem.setTitle(R.string.lc_stop_radar);
	            menuItem.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	        }
	        else {
	            menuItem.setTitle(R.string.lc_start_radar);
	            menuItem.setIcon(android.R.drawable.ic_menu_rotate);
	        }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu item either opens a screen or toggles the radar; the super call then runs for
        // every item.
        switch (item.getItemId()) {
        case R.id.menu_settings:
        	startActivity(new Intent().setClass(this, SettingsActivity.class));
        	break;
        case R.id.menu_help:
        	startActivity(new Intent().setClass(this, HelpActivity.class));
        	break;
        case R.id.menu_words:
    		startActivity(new Intent().setClass(this, SessionListView.class));
        	break;
        case R.id.menu_email_readings:
    		startActivity(new Intent().setClass(this, DateRangeActivity.class));
        	break;
        case R.id.menu_start_stop:
        	app.toggleRadar();
        	break;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onClick(View v) {        
        // Fancy switcher views for console switching
        String tag = (String) v.getTag();
        // The two if-chains are independent: the first handles switching the console, the second
        // handles navigation and the radar, and any one tag matches at most one branch.
        if (TAG_BTN1.equals(tag)) {
            setVoxShown(true);
        } else if (TAG_BTN2.equals(tag)) {
            setVoxShown(false);
        }

        if (TAG_BTN3.equals(tag)) {
        	startActivity(new Intent().setClass(this, SessionListView.class));
        } else if (TAG_BTN4.equals(tag)) {
        	app.toggleRadar();
        } else if (TAG_DIAL.equals(tag)) {
        	SensitivityDialog dlg = SensitivityDialog.newInstance(true);
        	dlg.show(getSupportFragmentManager(), "GhostRadarActivity");
        }	
        // The tap sound plays after every click, including clicks whose tag matches no branch.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_button_sound", true)){
        	tapSound = MediaPlayer.create(app, R.raw.tap);
        	if(tapSound != null){
        		tapSound.start();
        		tapSound.setOnCompletionListener(new OnCompletionListener(){
        			public void onCompletion(MediaPlayer mp){
        				mp.release();
        			};
        		});		
        	}
        }
	}

	/**
	 * Closes the dialog and applies the advanced settings to the SensitivitySettings instance,
	 * then opens the advanced sensitivity screen.
	 */
	public final void dismissSensitivityDialog(SensitivityDialog dialog) {
		dialog.dismiss();
		SensitivitySettings settings = SensitivitySettings.peekInstance();
		settings.applyAdvanced();
	
    	startActivity(new Intent().setClass(this, AdvancedSensitivity.class));
	}
	
	//*********************************************************************************
	// set the visibility of the word overlay and console
	//*********************************************************************************
	    private void setVoxShown(boolean isShown) {
		// switch VOX/radar view
		if (isShown) {
			// The word overlay is active only while VOX is shown.
			wordOverlay.activate();
			// showNext is called only when the other child is current, so asking for the state
			// already on screen leaves the switcher as it is.
			if (consoleSwitcher.getCurrentView() == radarView) {
				consoleSwitcher.showNext();
			}
		} else {
			wordOverlay.deactivate();
			if (consoleSwitcher.getCurrentView() == voxView) {
				consoleSwitcher.showNext();
			}
		}
		
		// Both orientations' buttons are updated so the selected state is right whichever layout
		// is visible: BTN1 is selected when VOX shows, BTN2 when radar shows.
		Button btn1Port = (Button) findViewById(R.id.ButtonMain1Port);
		Button btn2Port = (Button) findViewById(R.id.ButtonMain2Port);
		Button btn1Land = (Button) findViewById(R.id.ButtonMain1Land);
		Button btn2Land = (Button) findViewById(R.id.ButtonMain2Land);
		
		btn1Port.setSelected(isShown);
		btn1Land.setSelected(isShown);
		btn2Port.setSelected(!isShown);
		btn2Land.setSelected(!isShown);
		
		// Persisted so that onResume restores the same console.
		prefsEditor.putBoolean("showVox",isShown);
		prefsEditor.commit();
		
	} 
    
//*********************************************************************************
	private void updateConsoleLayout() {
		// The tag of the current root child tells which orientation's layout is on screen.
		String tag = (String) rootSwitcher.getCurrentView().getTag();
		ViewSensitivityDial dial;
		LinearLayout buttons;
		int dialVisibility;
		int buttonVisibility;
		
		// Any orientation other than portrait, including undefined, takes the landscape branch.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			dial = (ViewSensitivityDial) findViewById(R.id.SensitivityDialPort);
			buttons = (LinearLayout)findViewById(R.id.buttonContainerPort);
			
			if (!TAG_ROOT_PORT.equals(tag)) {
				// switch to portrait mode

				consoleLandContainer.removeAllViews();
				// The console switcher is detached from the old container by removeAllViews before
				// being added here, since Android rejects adding a view that already has a parent.
				consolePortContainer.addView(consoleSwitcher, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				// With two root children, showNext brings up the other orientation's root.
				rootSwitcher.showNext();

				
			}
			// Dial and buttons are hidden in portrait mode on small screens only
			try {
				// In portrait, the dial and buttons hide only on small screens, while in landscape
				// they also hide on normal screens; for example, a normal phone in landscape shows
				// neither.
				if (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL) {
					dialVisibility = View.GONE;
					buttonVisibility = View.GONE;
				}
				else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL){
					buttonVisibility = View.VISIBLE;
					dialVisibility = View.VISIBLE;
				}
				else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE){
					buttonVisibility = View.VISIBLE;
					dialVisibility = View.VISIBLE;
				}
				else{
					buttonVisibility = View.VISIBLE;
					dialVisibility = View.VISIBLE;
				}
	        } catch (Throwable t) {
	        	// If anything in the size check throws, both are hidden.
	        	buttonVisibility = View.GONE;
	        	dialVisibility = View.GONE;
	        }
		} else {
			dial = (ViewSensitivityDial) findViewById(R.id.SensitivityDialLand);
			buttons = (LinearLayout)findViewById(R.id.buttonContainerLand);
			
			if (!TAG_ROOT_LAND.equals(tag)) {
				// switch to landscape mode
				consolePortContainer.removeAllViews();
				// Mirrors the portrait move: detach from the portrait container, then attach here
				// at full size.
				consoleLandContainer.addView(consoleSwitcher, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				rootSwitcher.showNext();
			}	
			try {
				// Landscape rule: small and normal hide both, while large, extra large and 0 show
				// both.
				if (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL) {
					buttonVisibility = View.GONE;
					dialVisibility = View.GONE;
				}
				else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL){
					buttonVisibility = View.GONE;
					dialVisibility = View.GONE;
				}
				else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE){
					buttonVisibility = View.VISIBLE;
					dialVisibility = View.VISIBLE;
				}
				else {  // extra large or undefined screen size
					buttonVisibility = View.VISIBLE;
					dialVisibility = View.VISIBLE;
				}

				
	        } catch (Throwable t) {
	        	
	        	buttonVisibility = View.GONE;
	        	dialVisibility = View.GONE;
	        }
		}
		// Show/hide popup config ui elements
		dial.setVisibility(dialVisibility);
		// Applies to the current orientation's dial and buttons only; the other set keeps its
		// earlier visibility.
		buttons.setVisibility(buttonVisibility);		
	}
	
	//*******************************************************************************
	// Custom broadcast broadcastReceiver that handles intent messages
	// sent via sendBroadcast.
	//*******************************************************************************
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// The action selects one of the four branches; other actions do nothing.
        	String action = intent.getAction();
        	
        	if (action.equals(WORD_SPOKEN)){
        		// A new spoken word clears notification id 1.
        		notificationManager.cancel(1);
        		
        		// wordID defaults to -1 when the extra is missing; the string is found by
        		// reflection on the field named "w" plus the id, so 42 looks up R.string.w42, and
        		// a missing field makes the exception be swallowed with nothing spoken.
        		int wordID = intent.getIntExtra("wordID", -1);
        		
        		try {
        			Field wordDecField = R.string.class.getDeclaredField("w" + wordID);
        			int wordResNum = wordDecField.getInt(null);
        			app.speak(getResources().getString(wordResNum));
        		} catch (Exception e) {    			
        		}
        	} 
        	else if (action.equals(RADAR_STARTED)){
        		// Recomputes the period and restarts the poll chain, then posts a message so the
        		// handler relabels the start buttons.
        		float scaledValue = app.sensitivitySettings.getScaledValue(2);
            	radarPeriod = (long) (scaledValue * 1000);
            	handler.removeCallbacks(pollRunnable);
        		handler.postDelayed(pollRunnable, radarPeriod);
        		
        		Message m = Message.obtain(handler, RADAR_STARTED_MSG);
    			handler.sendMessage(m);
        	}
        	else if (action.equals(RADAR_STOPPED)){
        		// Ends the poll chain before the buttons are relabelled to start.
        		handler.removeCallbacks(pollRunnable);
        		
        		Message m = Message.obtain(handler, RADAR_STOPPED_MSG);
    			handler.sendMessage(m);
        	}
        	else if (action.equals(SENSITIVITY_CHANGED)){
        		// Only the period changes; the running chain picks it up at its next repost, since
        		// run() reads radarPeriod each time.
        		float scaledValue = app.sensitivitySettings.getScaledValue(2);
            	radarPeriod = (long) (scaledValue * 1000);
        	}
       	}
    };

}
