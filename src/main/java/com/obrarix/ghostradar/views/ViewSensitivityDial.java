package com.obrarix.ghostradar.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obrarix.ghostradar.GhostRadarApp;
import com.obrarix.ghostradar.R;
import com.obrarix.ghostradar.settings.SensitivitySettings;

/**
 * Creates the fake sensitivity dial that the user can click.
 * 
 *
 */
public class ViewSensitivityDial extends FrameLayout implements View.OnClickListener {
	
	private GhostRadarApp app;
	
	private Button dialButton;
	
	private View.OnClickListener clickListener = null;
	
	private Handler handler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				updateBackground();
				break;
			}
		}
	};
	
	private BroadcastReceiver receiver = new BroadcastReceiver () {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Going through the handler makes the background change on the thread that created
			// this view.
			Message msg = Message.obtain (handler, 0);
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * View constructor called programatically.
	 * 
	 * @param context
	 */
	public ViewSensitivityDial (Context context) {
		
		super(context);
		init (context);
		
	}
	
	/**
	 * View constructor given a set of view attributes.
	 * 
	 * @param context
	 * @param attrs
	 */
	public ViewSensitivityDial (Context context, AttributeSet attrs) {
		
		super (context, attrs);
		init (context);
		
	}
	
	/**
	 * View constructor given a set of view attributes and the
	 * default view style.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ViewSensitivityDial (Context context, AttributeSet attrs, int defStyle) {
		
		super (context, attrs, defStyle);
		init (context);
		
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// The listener is kept rather than set on the frame. Clicks come from the inner button and
		// are forwarded with this dial as the source view.
		this.clickListener = listener;
	}
	
	/**
	 * Common initialization
	 * 
	 * @param context
	 */
	private void init (Context context) {
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate (R.layout.view_dial, this, true);
		dialButton = (Button)findViewById (R.id.dialTop);
		dialButton.setOnClickListener (this);
		
		// The initial background shows the settings as they are at construction.
		updateBackground();
		
	}
	
	@Override
	public void onClick(View v) {
		if (this.clickListener != null) {
			this.clickListener.onClick(this);
		}
	}
	
	/**
	 * Start listening for sensitivity changes.
	 */
	public final void start() {
		app = (GhostRadarApp)getContext().getApplicationContext();
		this.app.registerReceiver(this.receiver, new IntentFilter("com.obrarix.ghostradar.SENSITIVITY_CHANGED"));
	}
	
	/**
	 * Stop listening for sensitivity changes.
	 */
	public final void stop() {
		// stop without a prior start, or called twice, throws here and is ignored.
		try	{
			app.unregisterReceiver(this.receiver);
		} catch (Exception e) {
			// Ignore
		}
		
	}
	
	/**
	 * Update the background so the text will match the current sensitivity level
	 */
	private void updateBackground() {
		// A sensitivity outside 0 to 3 leaves 0, and setBackgroundResource(0) removes the
		// background. With no settings the background is left unchanged.
		int dialId = 0;
		
		SensitivitySettings s = SensitivitySettings.peekInstance();
		
		if (s != null) {
			switch(s.getSensitivity()) {
			case 0:
				dialId = R.drawable.decor_dial_top_low;
				break;
			case 1:
				dialId = R.drawable.decor_dial_top_med;
				break;
			case 2:
				dialId = R.drawable.decor_dial_top_high;
				break;
			case 3:
				dialId = R.drawable.decor_dial_top_adv;
				break;
			}
			
			dialButton.setBackgroundResource(dialId);
		}
		
	}

}
