/*
 * Builds the main decorated screen from a layout holding four buttons, a vox panel and a radar
 * panel that share one slot, three warning lights and a sensitivity dial. Buttons one and two swap
 * the panels and store the choice in shared preferences. Buttons three and four open a word list
 * screen or an email of readings, and the dial asks the activity for a dialog. A Timer, rebuilt on
 * every sensitivity change, posts a refresh to the UI thread that sets the lights and refreshes
 * both panels. The context must be a GhostRadar activity, and the view unregisters and stops its
 * timer when detached.
 */
package com.obrarix.ghostradar.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrarix.ghostradar.GhostRadar;
import com.obrarix.ghostradar.R;
import com.obrarix.ghostradar.business.SpeachListener;
import com.obrarix.ghostradar.settings.SensitivityChangeListener;
import com.obrarix.ghostradar.settings.SensitivitySettings;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DecoratedView extends FrameLayout implements
		android.view.View.OnClickListener, SpeachListener,
		SensitivityChangeListener {

	/**
	 * Preference file and key that remember whether the vox panel is shown; a missing key reads as
	 * true, so a first launch shows vox.
	 */
	public final static String PREFERENCES_VIEW = "GhostRadarViewPrefs";
	public final static String SHOW_VOX_KEY = "showVox";
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	
	protected VoxView voxView;
	private ImageView voxImage;
	
	protected RadarView radarView;
	private ImageView radarImage;
	
	private ImageView yellowLight;
	private ImageView orangeLight;
	private ImageView redLight;
	
	private Button dialTop;
	/**
	 * Dial backgrounds indexed directly by the sensitivity level in sensitivityChanged, so the
	 * level must stay within 0 to 3.
	 */
	private int[] dialImages;
	
	private final SharedPreferences preferences;
	private final SharedPreferences.Editor prefEditor;
	
	/**
	 * Which panel is visible; showVox compares the requested state against it to decide whether
	 * the visibilities need swapping.
	 */
	private boolean voxShowing;
	
	/**
	 * Null until the first sensitivityChanged call, then replaced by a new Timer on every later
	 * call.
	 */
	private Timer refreshTimer;

	public DecoratedView(Context context) {
		super(context);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);  
		li.inflate(R.layout.decorated_view, this, true);

		btn1 = (Button) findViewById(R.id.ButtonMain1);
		btn2 = (Button) findViewById(R.id.ButtonMain2);
		btn3 = (Button) findViewById(R.id.ButtonMain3);
		btn4 = (Button) findViewById(R.id.ButtonMain4);
		
		voxView = (VoxView)findViewById(R.id.middleVox);
		voxImage = (ImageView)findViewById(R.id.middleVoxImage);
		
		radarView = (RadarView)findViewById(R.id.middleRadar);
		radarImage = (ImageView)findViewById(R.id.middleRadarImage);
		
		yellowLight = (ImageView)findViewById(R.id.yellowLedView);
		orangeLight = (ImageView)findViewById(R.id.orangeLedView);
		redLight = (ImageView)findViewById(R.id.redLedView);
		
		dialTop = (Button)findViewById(R.id.dialTop);
				
		
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		
		dialTop.setOnClickListener(this);
		
		dialImages = new int[] {
				R.drawable.decor_dial_top_low,
				R.drawable.decor_dial_top_med,
				R.drawable.decor_dial_top_high,				
				R.drawable.decor_dial_top_adv
		};
		
		// Registration means later sensitivity changes restart the timer and update the durations
		// and dial through sensitivityChanged.
		SensitivitySettings.peekInstance().addChangeListener(this);
		
				
		preferences = context.getSharedPreferences(
				PREFERENCES_VIEW, Context.MODE_PRIVATE);
		prefEditor = preferences.edit();	
		
		// start from the opposite state so showVox applies the stored one
		voxShowing = !preferences.getBoolean(SHOW_VOX_KEY, true);
		
		showVox(preferences.getBoolean(SHOW_VOX_KEY, true));
		
		
		// Called directly so the first refresh timer starts and the durations and dial image are
		// set; otherwise nothing would refresh until the settings changed.
		sensitivityChanged(SensitivitySettings.peekInstance());
	}

	/**
	 * Button one acts only while radar shows and button two only while vox shows, so pressing the
	 * active button writes nothing; the other controls are checked independently.
	 */
	public void onClick(View v) {
		if (!voxShowing && v == btn1) {
			showVox(true);
		} else if (voxShowing && v == btn2) {
			showVox(false);			
		}
		
		if (v == btn3) {
			// Casts the context, so this view only works inside a GhostRadar activity.
			GhostRadar gr = (GhostRadar) getContext();
			Intent myIntent = new Intent().setClass(gr, WordListView.class);
			myIntent.putExtra("radarStartDate", gr.radarStartDate);
			getContext().startActivity(myIntent);		
		} else 	if (v == btn4) {
			GhostRadar gr = (GhostRadar) getContext();
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/html");			
			// The start time goes through the Date constructor, so it is read as epoch
			// milliseconds; the subject is the localized title followed by Date.toString().
			Date startDate = new Date(gr.radarStartDate);
			String subject = getResources().getString(R.string.ghost_radar_readings)
				+ " " + startDate;
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					gr.getReadingsEmail());
			getContext().startActivity(
					emailIntent);

		} else if (v == dialTop) {
			((GhostRadar)getContext()).showDialog(0);
		}

	}

	/**
	 * Button backgrounds are set on every call, but visibilities swap only when show differs from
	 * voxShowing; hidden panels become INVISIBLE, not GONE, so both keep their layout space.
	 * voxShowing must be updated last because the comparison relies on its old value.
	 */
	private void showVox(boolean show) {
		btn1.setBackgroundResource(show?R.drawable.btn_left_down:R.drawable.btn_left_up);
		btn2.setBackgroundResource(show?R.drawable.btn_middle_up:R.drawable.btn_middle_down);
		
		if (voxShowing) {
			if (!show) {
				radarImage.setVisibility(View.VISIBLE);
				radarView.setVisibility(View.VISIBLE);
				voxImage.setVisibility(View.INVISIBLE);
				voxView.setVisibility(View.INVISIBLE);
			}
		} else {
			if (show) {
				radarImage.setVisibility(View.INVISIBLE);
				radarView.setVisibility(View.INVISIBLE);
				voxImage.setVisibility(View.VISIBLE);
				voxView.setVisibility(View.VISIBLE);
			}

		}
		
		prefEditor.putBoolean(SHOW_VOX_KEY, show);
		// commit writes synchronously, so the choice is stored before this method returns.
		prefEditor.commit();
		
		voxShowing = show;
		
	}

	/**
	 * Each axis ratio is the absolute acceleration over its maximum, and their sum picks how many
	 * lights glow. Example: ratios 0.9, 0.5 and 0.2 sum to 1.6, which exceeds 1.50 but not 2.25,
	 * so yellow and orange light and red stays off.
	 */
	protected void toggleLights() {
		GhostRadar ghostRadar = (GhostRadar) getContext();
		float ratio1 = Math.abs(ghostRadar.movement.ax / ghostRadar.movement.maxAX);
		float ratio2 = Math.abs(ghostRadar.movement.ay / ghostRadar.movement.maxAY);
		float ratio3 = Math.abs(ghostRadar.movement.az / ghostRadar.movement.maxAZ);			
				
		float ratioSum = ratio1 + ratio2 + ratio3;
		
		if (ratioSum > 2.25) {
			yellowLight.setImageResource(R.drawable.decor_yellow_light);
			orangeLight.setImageResource(R.drawable.decor_orange_light);
			redLight.setImageResource(R.drawable.decor_red_light);			
		} else if (ratioSum > 1.50) {
			yellowLight.setImageResource(R.drawable.decor_yellow_light);
			orangeLight.setImageResource(R.drawable.decor_orange_light);
			redLight.setImageResource(R.drawable.decor_off_light);
		} else if (ratioSum > 0.75) {
			yellowLight.setImageResource(R.drawable.decor_yellow_light);
			orangeLight.setImageResource(R.drawable.decor_off_light);
			redLight.setImageResource(R.drawable.decor_off_light);
		} else {
			yellowLight.setImageResource(R.drawable.decor_off_light);
			orangeLight.setImageResource(R.drawable.decor_off_light);
			redLight.setImageResource(R.drawable.decor_off_light);
		}
		
		// Runs on the UI thread, posted there by RefreshTask.
		postInvalidate();

	}

	/**
	 * A spoken word needs no action in this view.
	 */
	@Override
	public void wordSpoken(int id) {
		
	}
	
	/**
	 * Runs on the Timer's background thread, and posts the refresh to the UI thread, which alone
	 * may change the views.
	 */
	private class RefreshTask extends TimerTask {

			
		@Override
		public void run() {				
			post(new Runnable() {
				public void run() {
					toggleLights();						
					voxView.refreshDisplay();
					// Both panels refresh even while one is hidden, so the hidden panel's state
					// keeps advancing.
					radarView.refreshDisplay();
				}
			});
		}
		
	}

	/**
	 * The refresh timer and the settings listener end with the view, so neither outlives its
	 * screen.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The timer is never null here because the constructor's sensitivityChanged call has
		// created it.
		refreshTimer.cancel();
		SensitivitySettings.peekInstance().removeChangeListener(this);
	}

	@Override
	public void sensitivityChanged(SensitivitySettings sensitivitySettings) {
		// Cancels the previous schedule so only one RefreshTask stream runs; each change would
		// otherwise stack another timer.
		if (refreshTimer != null) {
			refreshTimer.cancel();		
		}
		
		int sensitivity = sensitivitySettings.getSensitivity();
		// Scaled value 2 is the refresh period in seconds, e.g. 0.5 gives 500 ms;
		// Timer.scheduleAtFixedRate rejects a period below 1 ms, so this value must be at least
		// 0.001.
		float displayImpedance = sensitivitySettings.getScaledValue(2);
		
		refreshTimer = new Timer();
		
		refreshTimer.scheduleAtFixedRate(new RefreshTask(), 1000, (long)(1000f*displayImpedance));
		
		float scanFreq = sensitivitySettings.getRawValue(0);
		// Raw value 0 picks the animation cycle: 2.0 gives 1 s, 5.0 gives 10 s and 7.0 gives 25 s.
		long duration = scanFreq < 3.3 ? 1000 : scanFreq > 6.6 ? 25000 : 10000;
		
		voxView.setThrobDuration(duration);
		radarView.setSweepDuration(duration);
		
		dialTop.setBackgroundResource(dialImages[sensitivity]);
		
	}

}
