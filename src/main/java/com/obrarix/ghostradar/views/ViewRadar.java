package com.obrarix.ghostradar.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrarix.ghostradar.GhostRadarApp;
import com.obrarix.ghostradar.R;
import com.obrarix.ghostradar.settings.SensitivitySettings;

/**
 * A custom view used to encapsulate the radar image and blip containers
 *
 */
public class ViewRadar extends FrameLayout {
	
	private GhostRadarApp app;
	
	// update the sweep when the sensitivity changes or the radar starts or stops
	private BroadcastReceiver receiver = new BroadcastReceiver () {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.obrarix.ghostradar.SENSITIVITY_CHANGED") 
					|| action.equals("com.obrarix.ghostradar.RADAR_STARTED")) {
				updateSweepSpeed();
			} else if (action.equals("com.obrarix.ghostradar.RADAR_STOPPED")) {
				// Message 1 reaches startSweep(-1), which clears the sweep animation.
				Message.obtain(handler, 1).sendToTarget();
			}
		}
	};
	
	private ImageView sweepImage;
	
	private ViewBlipContainer blipContainer;
	
	/**
	 * Message 0 carries the sweep duration in ms as a Long in obj. Message 1 stops the sweep.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				startSweep(-1);
				break;
			case 0:
				startSweep(((Long)msg.obj).longValue());
				break;
			}
		}
	};

	/**
	 * Create a radar view with default attributes by first initializing
	 * subscreen views
	 * 
	 * @param context
	 */
	public ViewRadar(Context context) {
		
		super (context);
		
		init (context);
		
	}
	
	/**
	 * Create a new radar view with given attributes
	 * 
	 * @param context
	 * @param attrs
	 */
	public ViewRadar(Context context, AttributeSet attrs) {
		
		super (context, attrs);
		
		init (context);
		
	}
	
	/**
	 * Create a new radar view with given attributes and default view style
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ViewRadar(Context context, AttributeSet attrs, int defStyle) {
		
		super (context, attrs, defStyle);
		
		init (context);
		
	}
	
	private void init (Context context) {
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate (R.layout.view_radar, this, true);
		sweepImage = (ImageView)findViewById (R.id.sweepImage);
		
		try {
		
			blipContainer = (ViewBlipContainer)findViewById (R.id.blipContainer);
		
		} catch (Exception e) {
			// ignore
		}
		
	}

	@Override
	protected void onMeasure (int widthMeasureSpec,
			int heightMeasureSpec) {
		
		// always keep this view square
		int w = MeasureSpec.getSize(widthMeasureSpec);
	    // The smaller offered size is used for both sides. Children are measured EXACTLY at that
	    // size.
	    int h = MeasureSpec.getSize(heightMeasureSpec);
	    int size = Math.min(w, h);
	    
	    int forceSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
	    
	    setMeasuredDimension(size, size);
	    super.onMeasure(forceSpec, forceSpec);
		
	}
	
	/**
	 * Start the radar view by starting the subscreen views
	 */
	public final void start () {
		
		this.app = (GhostRadarApp)getContext().getApplicationContext();
		// Three registrations of one receiver. The single unregisterReceiver in stop removes all
		// of them.
		this.app.registerReceiver(this.receiver, new IntentFilter("com.obrarix.ghostradar.SENSITIVITY_CHANGED"));
		this.app.registerReceiver(this.receiver, new IntentFilter("com.obrarix.ghostradar.RADAR_STARTED"));
		this.app.registerReceiver(this.receiver, new IntentFilter("com.obrarix.ghostradar.RADAR_STOPPED"));
		
		updateSweepSpeed();
		
		blipContainer.start();
		
	}
	
	/**
	 * Stop the radar view
	 */
	public final void stop() {
		
		try {
			
			app.unregisterReceiver(receiver);
			blipContainer.stop();
		
		} catch (Exception e) {
			// ignore
		}
		
	}
	
	public final void updateSweepSpeed () {
		SensitivitySettings s = SensitivitySettings.peekInstance();
		// Without settings the value is 5, which falls in the middle band and gives a 10 s sweep.
		float rawValue = (s == null ? 5 : s.getRawValue(0));
		long speed;
		// speed is the time per full rotation in ms. Below 3.3 it is 25000, above 6.6 it is 1000,
		// otherwise 10000.
		if (rawValue < 3.3) {
			speed = 25000;
		} else if (rawValue > 6.6) {
			speed = 1000;
		} else {
			speed = 10000;
		}
		
		try {
			
			// Before start, app is null. The exception is swallowed and no sweep is posted.
			if (app.radarRunning) {
				Message.obtain(handler, 0, Long.valueOf(speed)).sendToTarget();
			}
		
		} catch (Exception e) {
			// ignore
		}
	}

	public final void startSweep (long speed) {
		
		RotateAnimation anim;
		
		try {
			
		    // A negative speed, or the radar not running, clears the animation. A missing app ends
		    // the call in the catch.
		    if ((speed < 0) || (!app.radarRunning)) {
		    	sweepImage.setAnimation(null);
		    	return;
		    }
		
		} catch (Exception e) {
			return;
		}
	    
	    // The pivot is half the parent's width and height. This ViewRadar is kept square, so that
	    // is its centre.
	    anim = new RotateAnimation (
	    		0, 360,
	    		Animation.RELATIVE_TO_PARENT, 0.5f,
	    		Animation.RELATIVE_TO_PARENT, 0.5f);
	    anim.setDuration(speed);
	    anim.setRepeatCount (Animation.INFINITE);
	    anim.setInterpolator(new LinearInterpolator ());
	    sweepImage.startAnimation(anim);
		
	}
		
}
