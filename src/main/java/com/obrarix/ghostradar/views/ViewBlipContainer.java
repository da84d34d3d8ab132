package com.obrarix.ghostradar.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.obrarix.ghostradar.GhostRadarApp;
import com.obrarix.ghostradar.sensor.MotionSensor;
import com.obrarix.ghostradar.sensor.SignalAnalyzer;
import com.obrarix.ghostradar.settings.SensitivitySettings;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom view used to hold the radar blips
 * 
 */
public class ViewBlipContainer extends View {

	// re-draw the blips on a one second cycle
	private Runnable updateTask = new Runnable () {
		// Stale blips are marked before invalidate so the redraw skips them. The task reposts
		// itself each second until stop removes it.
		public void run () {
			
			for (SignalAnalyzer a : blips) {
				a.checkStale();
			}
			
			invalidate ();
			
			handler.postDelayed (this, 1000);

		}
	};
	
	// add a new sample for motion whenever the app sends a quick movement broadcast
	private BroadcastReceiver movementReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// check for the movement intent
			String action = intent.getAction();
			if (!"com.obrarix.ghostradar.QUICK_MOVEMENT".equals(action)) {
				return;
			}
			
			// grab the absolute velocity values and calculate normalized values
			MotionSensor m = ((GhostRadarApp)context.getApplicationContext()).motionSensor;
			
			// Each axis is scaled against its maximum. Movement under 10% of the maximum on all
			// three axes is ignored below.
			float velocityX = m.velocityX / m.maxVelocityX;
			float velocityY = m.velocityY / m.maxVelocityY;
			float velocityZ = m.velocityZ / m.maxVelocityZ;
			
			// don't display blips for small movements
			if ((Math.abs(velocityX) < 0.10) && (Math.abs(velocityY) < 0.10) && (Math.abs(velocityZ) < 0.10)) {
				return;
			}
			
			// A container built without settings has no blips to show.
			if (blipCount == 0) {
				return;
			}
			
			// Blips are reused round-robin, so the slot written longest ago is overwritten first.
			blips.get(nextBlip++).addSample(velocityX, velocityY, velocityZ);
			
			if (nextBlip >= blipCount) {
				nextBlip = 0;
			}
			
		}
	};
	
	private GhostRadarApp app;
	
	// handler used to re-draw blips on cycle
	private Handler handler = new Handler ();
	
	// context for this view
	private Context context;
	
	// number of blips maintained simultaneously
	private int blipCount;
	
	// index for the next analyzer to get a sample
	private int nextBlip;
	
	// blip width and height measured during size change
	private int width;
	private int height;
	
	// list to hold the blips
	private List<SignalAnalyzer> blips;
	
	// paint used to fill the background before adding blips
	private Paint paint;
	
	// bitmap buffer used to do compositing of blips before drawing view
	private Bitmap buffer;
	
	// canvas used to draw blips into buffer
	private Canvas bufferCanvas;
	
	private Path clipPath;
	
	// create a blip container with default attributes
	public ViewBlipContainer (Context context) {
		super (context);
		this.context = context;
		init ();
	}

	// create a blip container with provided attributes and parent
	public ViewBlipContainer (Context context, AttributeSet attrs) {
		super (context, attrs);
		this.context = context;
		init ();
	}

	// create a blip container with defaults plus given view default style
	public ViewBlipContainer (Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle);
		this.context = context;
		init ();
	}

	// initialize the blip container by creating blip analyzers
	private void init () {
		
		paint = new Paint ();
		paint.setColor (Color.BLACK);
		paint.setStyle (Paint.Style.FILL);
		
		SensitivitySettings s = SensitivitySettings.peekInstance ();
		// This is zero when the settings instance does not exist yet, leaving the container with
		// no blips.
		blipCount = (s == null ? 0 : (int)s.getScaledValue (4));
		nextBlip = 0;
		
		blips = new ArrayList<SignalAnalyzer> ();
		
		for (int i=0; i < blipCount; i++) {
			SignalAnalyzer a = new SignalAnalyzer (context);
			blips.add (a);
		}
		
	}
	
	/**
	 * Starts the blipcontainer in running mode
	 */
	public final void start() {
		
		app = (GhostRadarApp)context.getApplicationContext();
		// The receiver is registered on the application context, so stop must unregister it there.
		app.registerReceiver(this.movementReceiver, new IntentFilter("com.obrarix.ghostradar.QUICK_MOVEMENT"));
		
		// re-draw the view at a regular interval
		handler.removeCallbacks (updateTask);
		handler.postDelayed (updateTask, 100);
		
	}
	
	/**
	 * Stops the blipcontainer from running
	 */
	public final void stop() {
		
		// Calling stop without a prior start, or twice, throws in here; the catch makes it a
		// no-op.
		try {
			
			app.unregisterReceiver(movementReceiver);
			
			handler.removeCallbacks (updateTask);
			
		} catch (Exception e) {
			// ignore
		}
		
	}
	
	// When size changes, create a new bitmap to use as a buffer for drawing blips
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged (w, h, oldw, oldh);

		width = w;
		height = h;
		buffer = Bitmap.createBitmap (width, height, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas (buffer);
		
		// The circle takes 90% of the shorter side. For example, a 400x300 view gives
		// min(360,270)/2 = 135 as the radius, centred at (200,150).
		int maxRadius = Math.min((int)(w * 0.90), (int)(h * 0.90)) / 2;
		clipPath = new Path();
		clipPath.addCircle(w/2, h/2, maxRadius, Path.Direction.CCW);
		
	}
	
	// draw the view by first clearing the view and drawing all the alive blips to the buffer
	// and then blitting the buffer to the actual view canvas
	@Override
	protected void onDraw (Canvas canvas) {
		
		try {

			// clip the canvas to a circle
			bufferCanvas.clipPath(clipPath);

			// clear the buffer 
			bufferCanvas.drawRect (0, 0, width, height, paint);

			// draw each non-stale blip
			for (SignalAnalyzer a : blips) {
				if (!a.isStale()) {
					
					// getColorLevel indexes app.ledBitmaps. The sin and cos components, scaled by
					// the view size, give the bitmap's top-left corner.
					bufferCanvas.drawBitmap (app.ledBitmaps [a.getColorLevel()], 
							(float)(a.getSinComponent() * width),
							(float)(a.getCosComponent() * height),
							null);
				}
			}

			// draw the buffer to the view
			canvas.drawBitmap (buffer, 0, 0, null);
		
		} catch (Exception e) {
			// Drawing before onSizeChanged or start fails here. The frame is skipped and logged.
			Log.e("BlipContainer", "Exception drawing blip container", e);
		}
		
	}

}
