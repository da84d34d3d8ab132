/*
 * Lights up to three lamps as the radar keeps running: none before 5 minutes, yellow from 5,
 * yellow and orange from 13, and all three from 30. setWarmupLevel draws a level and re-arms a 5 s
 * check on the handler. The check reads the radar state and start time from the application and
 * calls setWarmupLevel again, so the two form a polling loop. Radar start and stop broadcasts
 * reset the lamps, and a stop also ends the loop.
 */
package com.obrarix.ghostradar.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrarix.ghostradar.GhostRadarApp;
import com.obrarix.ghostradar.R;

public class ViewWarmupIndicator extends LinearLayout {

	private ImageView yellowLight;
	private ImageView orangeLight;
	private ImageView redLight;
	private GhostRadarApp app;
	
	/**
	 * Levels are cumulative: 0 turns all lamps off, 1 lights yellow, 2 adds orange, and 3 or more
	 * lights all three; negative values act as 0.
	 */
	public final void setWarmupLevel(int i)
	{
		yellowLight.setImageResource(i > 0 ? R.drawable.decor_yellow_light : R.drawable.decor_off_light);
		orangeLight.setImageResource(i > 1 ? R.drawable.decor_orange_light : R.drawable.decor_off_light);
		redLight.setImageResource(i > 2 ? R.drawable.decor_red_light : R.drawable.decor_off_light);

		// Clearing first keeps only one check pending. Each call re-arms a 5 s check, and the
		// check calls back here, so polling runs from construction, and from each register, until
		// unregister.
		handler.removeMessages(0x0);
		Message msg = Message.obtain(handler, 0x0);
		handler.sendMessageDelayed(msg, 5000);
	}

	/**
	 * Field initializers run before the constructor body, so the handler exists when inflateViews
	 * first calls setWarmupLevel.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			// Reads the application from the context instead of the app field, because the first
			// check is queued at construction, before register sets that field.
			GhostRadarApp app = (GhostRadarApp) getContext().getApplicationContext();
			
			switch (msg.what)
			{
			case 0x0:
				// A stopped radar still re-arms the check through setWarmupLevel, so polling
				// continues while the radar is stopped.
				if (!app.radarRunning)
				{
					setWarmupLevel(0);
					return;
				}
				
				// Example: a start 20 minutes ago gives 1,200,000 ms, which is past 780,000 and
				// under 1,800,000, so the level is 2.
				long runTime = System.currentTimeMillis() - app.radarStartTime;
				if (runTime < (1000L * 60 * 5))
				{
					setWarmupLevel(0);
				} 
				else if (runTime < (1000L * 60 * 13))
				{
					setWarmupLevel(1);
				} 
				else if (runTime < (1000L * 60 * 30))
				{
					setWarmupLevel(2);
				} 
				else
				{
					setWarmupLevel(3);
				}

				break;
			}
		}
	};
	
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("com.obrarix.ghostradar.RADAR_STARTED"))
			{
				// Resets the lamps to off and restarts the 5 s polling from this moment.
				setWarmupLevel(0);
			} 
			else if (action.equals("com.obrarix.ghostradar.RADAR_STOPPED"))
			{
				setWarmupLevel(0);
				// The cancel must follow setWarmupLevel, which would otherwise leave a fresh check
				// pending.
				handler.removeMessages(0x0);
			}
		}
	};

	public ViewWarmupIndicator(Context context)
	{
		super(context);

		inflateViews(context);
	}

	public ViewWarmupIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		inflateViews(context);
	}

	private void inflateViews(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_warmup_indicator, this, true);

		yellowLight = (ImageView) findViewById(R.id.light1);
		orangeLight = (ImageView) findViewById(R.id.light2);
		redLight = (ImageView) findViewById(R.id.light3);
		
		setWarmupLevel(0);
	}

	public final void register()
	{
		this.app = (GhostRadarApp) getContext().getApplicationContext();

		app.registerReceiver(receiver, new IntentFilter("com.obrarix.ghostradar.RADAR_STARTED"));
		app.registerReceiver(receiver, new IntentFilter("com.obrarix.ghostradar.RADAR_STOPPED"));
		// Checks at once and starts polling again, which unregister stopped.
		Message.obtain(handler, 0x0).sendToTarget();
	}
	
	public final void unregister()
	{
		try
		{
			app.unregisterReceiver(receiver);
		} 
		catch (Exception e)
		{
		}
		handler.removeMessages(0x0);
	}
	
}
