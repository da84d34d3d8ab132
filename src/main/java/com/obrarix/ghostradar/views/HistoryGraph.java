package com.obrarix.ghostradar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.obrarix.ghostradar.GhostRadarApp;

/**
 * Custom view for displaying a short history of sensor data values
 * 
 */
public class HistoryGraph extends View {
	
	// records the last time a new point was added as a sample. Don't allow
	// samples to occur more than once per millisecond
	private long lastSampleTime;
	
	// used to save/restore state
	private int[] savedXData;
	private int[] savedYData;
	private int[] savedZData;
	
	// current position into the graph sample arrays
	private int index;
	
	// current maximum number of samples
	private int sampleCount;
	
	/**
	 * Horizontal distance in pixels between plotted samples. It stays at 1 here, so allocating one
	 * sample per pixel of width in onSizeChanged fills the view exactly.
	 */
	private float xStep;
	
	// values to track to automatically scale graph range
	private int maxValue; 
	private int minValue;
	
	// arrays to track historical values for three series
	private int[] xData;
	private int[] yData;
	private int[] zData;
	
	// context passed in the constructor
	private Context context;
	
	// reference to the application singleton
	private GhostRadarApp app;
	
	/**
	 * Common initialization
	 * 
	 * @param context
	 */
	private void init(Context context) {
		
		this.context = context;
		this.app = null;
		
		this.lastSampleTime = System.currentTimeMillis();
		
		this.index = 0;
		
		this.maxValue = 10;
		this.minValue = -10;
		this.xStep = 1;
		
		this.sampleCount = 0;
		
		this.xData = null;
		this.yData = null;
		this.zData = null;
		
		this.savedXData = null;
		this.savedYData = null;
		this.savedZData = null;
		
	}
	
	/**
	 * Android constructor with style attributes
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public HistoryGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Android constructor with attributes
	 * 
	 * @param context
	 * @param attrs
	 */
	public HistoryGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Android constructor
	 * 
	 * @param context
	 */
	public HistoryGraph(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Called when view is resized. Adjusts data arrays to fill new width
	 * 
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		allocate(w);
	}
	
	/**
	 * Reallocates the data arrays at the current sample count
	 */
	public final void reallocate() {
		allocate(sampleCount);
	}
	
	/**
	 * Allocates the data arrays to the given size, and moves data from
	 * any previous arrays
	 * 
	 * @param samples
	 */
	private void allocate(int samples) {
		
		// The arrays are always replaced with new zero-filled ones, so any samples not held in the
		// saved arrays are dropped.
		this.sampleCount = samples;
		this.xData = new int[this.sampleCount];
		this.yData = new int[this.sampleCount];
		this.zData = new int[this.sampleCount];
		
		// An index past the new size would write out of bounds on the next sample, so it restarts
		// at slot 0.
		if (this.index >= this.sampleCount) {
			this.index = 0;
		}
		
		// Saved data from restoreState is used once and then released. Only the shorter of the two
		// lengths is copied.
		if (savedXData != null) {
			for (int i = 0; (i < this.sampleCount) && (i < savedXData.length); i++) {
				this.xData[i] = this.savedXData[i];
				this.yData[i] = this.savedYData[i];
				this.zData[i] = this.savedZData[i];
			}
			this.savedXData = null;
			this.savedYData = null;
			this.savedZData = null;
		}
		
	}
	
	/**
	 * Save the current state to a new bundle
	 * 
	 * @return bundle
	 */
	public final Bundle saveState() {
		
		Bundle state = new Bundle();
		
		state.putInt("current", this.index);
		state.putIntArray("xdata", this.xData);
		state.putIntArray("ydata", this.yData);
		state.putIntArray("zdata", this.zData);
		
		return state;
		
	}
	
	/**
	 * Restore the saved state from the supplied bundle
	 * 
	 * @param state
	 */
	public final void restoreState(Bundle state) {
		
		// This only stashes the arrays. They are copied in on the next allocate, from
		// onSizeChanged or reallocate.
		this.index = state.getInt("current");
		this.savedXData = state.getIntArray("xdata");
		this.savedYData = state.getIntArray("ydata");
		this.savedZData = state.getIntArray("zdata");
		
	}
	
	/**
	 * Start the graph over: the series are cleared and the index and range are back to their
	 * initial values
	 */
	public final void reset() {
		this.index = 0;
		this.maxValue = 10;
		this.minValue = -10;
		reallocate();
		invalidate();
	}

	/**
	 * Redraw what the graph holds; safe to call from any thread
	 */
	public final void refreshDisplay() {
		postInvalidate();
	}

	/**
	 * Add a new sample to the history graph
	 */
	public final void addSample() {
		
		long now = System.currentTimeMillis();
		
		// don't allow samples less than 1 millisecond apart
		if ((sampleCount == 0) || ((now - this.lastSampleTime) < 1)) {
			return;
		}
		
		this.lastSampleTime = now;
		
		// grab the application singleton on first sample
		if (this.app == null) {
			this.app = (GhostRadarApp)this.context.getApplicationContext();
		}
		
		// advance the index and store values in arrays
		index = (index + 1) % sampleCount;

		// The series are filled from the tilt axes in Y, Z, X order.
		xData[index] = (int)app.motionSensor.tiltY;
		yData[index] = (int)app.motionSensor.tiltZ;
		zData[index] = (int)app.motionSensor.tiltX;
		
		// The scale covers every slot, including zeros in slots not yet written.
		maxValue = Math.max(Math.max(maxOf(xData, sampleCount), maxOf(yData, sampleCount)), maxOf(zData, sampleCount));
		minValue = Math.min(Math.min(minOf(xData, sampleCount), minOf(yData, sampleCount)), minOf(zData, sampleCount));
				
		invalidate ();
		
	}
	
	/**
	 * count must be between 1 and data.length, because data[0] is read unconditionally.
	 */
	private static int maxOf(int[] data, int count) {
		int max = data[0];
		for (int i = 1; i < count; i++) {
			if (data[i] > max) {
				max = data[i];
			}
		}
		return max;
	}
	
	private static int minOf(int[] data, int count) {
		int min = data[0];
		for (int i = 1; i < count; i++) {
			if (data[i] < min) {
				min = data[i];
			}
		}
		return min;
	}
	
	// these fields are used in the draw method, so they aren't continually
	// allocated as locals
	private float[] points;
	private double plotHeight;
	private float range;
	private int pointCount;
	private int pointIndex;  
	private float x;
	private double y;
	private int sampleIndex;
	
	/**
	 * Draw the history graph with the current data set.
	 * 
	 */
	@Override
	public void draw (Canvas canvas) {
		
		super.draw(canvas);
		
		if (sampleCount <= 0) {
			return;
		}
		
		// This leaves a 2 px margin top and bottom. maxValue maps to y=2 and minValue to
		// y=height-2. With height 104, max 10 and min -10, a value of 0 gives 10/20*100+2 = 52.
		plotHeight = getHeight() - 4.0;
		range = maxValue - minValue;
		
		pointIndex = 0;
		x = 0;
		sampleIndex = 0;
		
		// drawLines takes 4 floats per segment, and n samples make n-1 segments. For example, 100
		// samples need 396 floats.
		pointCount = (sampleCount - 1) << 2;
		points = new float[pointCount];
		
		Paint paint = new Paint ();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(3);
		
		// The slot after the newest is the oldest, so the line runs from oldest at the left to
		// newest at the right.
		y = (maxValue - xData[(index + 1) % sampleCount]) / range * plotHeight + 2.0;
		
		points[pointIndex++] = x;
		points[pointIndex++] = (float)y;
		
		// The loop runs sampleCount-1 times, with i wrapping around the buffer. Each point is
		// written twice, as the end of one segment and the start of the next, except the last. The
		// bound check below keeps that last point inside the array.
		for (int i = index + 2; sampleIndex < (sampleCount - 1); i++) {
			
			i %= sampleCount;
			
			sampleIndex++;
			x = sampleIndex * xStep;
			
			// range is a float, so this division is floating point, not integer.
			y = (maxValue - xData[i]) / range * plotHeight + 2.0;
			
			points[pointIndex++] = x;
			points[pointIndex++] = (float)y;
			
			if (pointIndex < pointCount) {
				points[pointIndex++] = x;
				points[pointIndex++] = (float)y;
			}
			
		}
		
		canvas.drawLines(points, paint);
		
		// The same points array is reused for each series.
		pointIndex = 0;
		x = 0;
		sampleIndex = 0;
		
		y = (maxValue - yData[(index + 1) % sampleCount]) / range * plotHeight + 2.0;
		
		points[pointIndex++] = x;
		points[pointIndex++] = (float)y;
		
		for (int i = index + 2; sampleIndex < (sampleCount - 1); i++) {
			
			i %= sampleCount;
			
			sampleIndex++;
			x = sampleIndex * xStep;
			
			y = (maxValue - yData[i]) / range * plotHeight + 2.0;
			
			points[pointIndex++] = x;
			points[pointIndex++] = (float)y;
			
			if (pointIndex < pointCount) {
				points[pointIndex++] = x;
				points[pointIndex++] = (float)y;
			}
			
		}
		
		canvas.drawLines(points, paint);

		pointIndex = 0;
		x = 0;
		sampleIndex = 0;
		
		y = (maxValue - zData[(index + 1) % sampleCount]) / range * plotHeight + 2.0;
		
		points[pointIndex++] = x;
		points[pointIndex++] = (float)y;
		
		for (int i = index + 2; sampleIndex < (sampleCount - 1); i++) {
			
			i %= sampleCount;
			
			sampleIndex++;
			x = sampleIndex * xStep;
			
			y = (maxValue - zData[i]) / range * plotHeight + 2.0;
			
			points[pointIndex++] = x;
			points[pointIndex++] = (float)y;
			
			if (pointIndex < pointCount) {
				points[pointIndex++] = x;
				points[pointIndex++] = (float)y;
			}
			
		}
		
		canvas.drawLines(points, paint);
		
	}
	
}
