/*
 * Turns motion samples into a sine/cosine pair and a four-step color level. Samples are buffered
 * in threes, and each full triple replaces the outputs and logs a color name in the application's
 * event log. checkStale, called separately, marks the outputs stale once no triple has completed
 * within a time set by sensitivity. readAsset is an independent helper for loading text assets.
 */
package com.obrarix.ghostradar.sensor;

import android.app.Activity;
import android.content.Context;

import com.obrarix.ghostradar.GhostRadarApp;
import com.obrarix.ghostradar.R;
import com.obrarix.ghostradar.settings.SensitivitySettings;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SignalAnalyzer { 
	
	private GhostRadarApp app;
	private List<Float>   samples;
	private long          lastSampleTime;
	private double        cosComponent;
	private double        sinComponent;
	private boolean       stale;
	private int           colorLevel;
	
    private static void closeQuietly(Closeable closeable) {
    	try {
    		if (closeable != null) {
    			closeable.close();
    		}
    	}
    	catch(IOException e) {
    	}
    }
    
    /**
     * Returns the file's lines, each ending in a newline, including the last. Any IOException
     * yields an empty builder, and the reader is closed either way.
     */
    public static StringBuilder readAsset(Activity activity, String filename) {
    	StringBuilder contents = null;
    	BufferedReader reader = null;
    	
    	try {
    		InputStreamReader streamReader = new InputStreamReader(activity.getAssets().open(filename));
    		
    		reader = new BufferedReader(streamReader);
    		contents = new StringBuilder();
    		for (String line = reader.readLine(); line != null; line = reader.readLine ())
    			contents.append(line).append('\n');
    		return contents;
    	}
    	catch (IOException e) {
    		return new StringBuilder();
    	}
    	finally {
    		closeQuietly(reader);
    	}    	
    }    
    
	/**
	 * Starts stale, with both components at 1.0 and color level 3, until the first triple arrives.
	 */
	public SignalAnalyzer(Context context) {
		app = (GhostRadarApp)context.getApplicationContext();
		samples = new ArrayList();
		lastSampleTime = System.currentTimeMillis();
		cosComponent = 1.0;
		sinComponent = 1.0;
		stale = true;
		colorLevel = 3;
	}
	
	public final double getSinComponent() {
		return sinComponent;
	}
	
	public final double getCosComponent() {
		return cosComponent;
	}
	
	public final boolean isStale() {
		return stale;
	}
	
	public final int getColorLevel() {
		return colorLevel;
	}
	
	public final void addSample(float x, float y, float z) {
		// Only the largest absolute component is kept for each sample.
		float magnitude = Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z)));
		samples.add(new Float(magnitude));
		
		if (samples.size() == 3) {
			lastSampleTime = System.currentTimeMillis();
			
			// Example: magnitudes 0.4, 0.25 and 0.8 give amplitude 0.2 and angle pi/2, so sin is
			// 0.7 and cos is about 0.5; 0.8 times 4 is 3.2, which gives level 0 (red).
			double amplitude = samples.get(0).floatValue() * 0.5;
			double frequency = samples.get(1).floatValue() * 2 * Math.PI;
			double sin = 0.5 + amplitude * Math.sin(frequency);
			double cos = 0.5 + amplitude * Math.cos(frequency);
			float colorValue = samples.get(2).floatValue() * 4;
			
			// The thresholds are strict: exactly 3.0 falls to yellow, and anything at or below 1
			// is blue, level 3.
			if (colorValue > 3) {
                app.eventLog.put(System.currentTimeMillis(), app.getResources().getString(R.string.red));
				colorLevel = 0;
			}
			else if (colorValue > 2) {
                app.eventLog.put(System.currentTimeMillis(), app.getResources().getString(R.string.yellow));
				colorLevel = 1;
			}
			else if (colorValue > 1) {
                app.eventLog.put(System.currentTimeMillis(), app.getResources().getString(R.string.green));
				colorLevel = 2;
			}
			else {
                app.eventLog.put(System.currentTimeMillis(), app.getResources().getString(R.string.blue));
				colorLevel = 3;
			}
			sinComponent = sin;
			cosComponent = cos;
			stale = false;
			// Clearing the buffer starts a new triple, and this is the only place stale is reset.
			samples.clear();
		}
	}
	
	public final void checkStale() {
		// Scaled sensitivity value 3 is in seconds. lastSampleTime moves only when a triple
		// completes, not on each sample.
		long interval = (long)(SensitivitySettings.peekInstance().getScaledValue(3) * 1000);
		if (System.currentTimeMillis() - lastSampleTime > interval) {
			stale = true;
		}
	}
}
