/*
 * Produces motion readings from random values sampled every 50 milliseconds on its own timer
 * thread. It turns them into tilt counters, windowed velocities and running velocity maxima, kept
 * in public fields that other classes read directly. A sample may also broadcast QUICK_MOVEMENT
 * through the application when the velocities are large enough, the sensitivity interval has
 * passed and the radar is running.
 */
package com.obrarix.ghostradar.sensor;

import android.content.Intent;

import com.obrarix.ghostradar.GhostRadarApp;
import com.obrarix.ghostradar.settings.SensitivitySettings;

import java.text.NumberFormat;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public final class MotionSensor {

	private static int windowSize = 60;

	final class SampleTask extends TimerTask {
		public final void run() {
			onSample(random.nextFloat(), random.nextFloat(), random.nextFloat());
		}

	}
	
	private Timer timer = null;
	private Random random = new Random();
	private NumberFormat numberFormat;
	private long lastMoveTime;
	private int sampleCount;
	private float prevTiltX;
	private float prevTiltY;
	private float prevTiltZ;
	public  float offsetX;
	public  float offsetY;
	public  float offsetZ;
	public  float tiltX;
	public  float tiltY;
	public  float tiltZ;
	public  float velocityX;
	public  float velocityY;
	public  float velocityZ;
	public  float maxVelocityX;
	public  float maxVelocityY;
	public  float maxVelocityZ;
	
	private GhostRadarApp app;
	
	public MotionSensor(GhostRadarApp app) {
		this.app = app;
		lastMoveTime = System.currentTimeMillis();
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumFractionDigits(10);
		offsetX = 0;
		offsetY = 0;
		offsetZ = 0;
		tiltX = 0;
		tiltY = 0;
		tiltZ = 0;
		velocityX = 0;
		velocityY = 0;
		velocityZ = 0;
		maxVelocityX = 0;
		maxVelocityY = 0;
		maxVelocityZ = 0;
		sampleCount = 0;
		prevTiltX = 0;
		prevTiltY = 0;
		prevTiltZ = 0;
		timer = new Timer();
		timer.scheduleAtFixedRate(new SampleTask(), 50, 50);
	}

	public final void onSample(float x, float y, float z) {
		float accelX;
		float accelY;
		float accelZ;
		
		// With ten fraction digits forced, substring(4) keeps the digits after the first two
		// decimals. In a locale that uses a period, 0.1234567891 becomes 34567891.
		String strX = numberFormat.format(x);
		String strY = numberFormat.format(y);
		String strZ = numberFormat.format(z);
		try {
			accelX = offsetX - Float.parseFloat(strX.substring(4));
			accelY = offsetY - Float.parseFloat(strY.substring(4));
			accelZ = offsetZ - Float.parseFloat(strZ.substring(4));
		}
		catch (OutOfMemoryError e) {
			accelX = -offsetZ;
			accelY = -offsetX;
			accelZ = -offsetY;
		}
		// Each offset becomes the parsed value minus the old offset, which feeds into the next
		// sample.
		offsetX = -accelX;
		offsetY = -accelY;
		offsetZ = -accelZ;

		// Each tilt counter steps by one per sample, according to a pairwise comparison of the
		// accelerations.
		if (accelX < accelY){
			tiltX -= 1;
		}
		else{
			tiltX += 1;
		}
		if (accelY < accelZ){
			tiltY -= 1;
		}
		else{
			tiltY += 1;
		}
		if (accelZ < accelX){
			tiltZ -= 1;
		}
		else{
			tiltZ += 1;
		}
		// With the post-increment, the velocities are recomputed every 62 samples, about 3.1
		// seconds at 50 ms per sample.
		if (sampleCount++ > windowSize) {
		    // Order matters: velocityX uses the previous velocityZ, while velocityY and velocityZ
		    // use the values computed just above them.
		    velocityX = (float)((prevTiltY - tiltY) * (Math.PI * Math.E) / windowSize + velocityZ / (Math.E * Math.E));
		    velocityY = (float)((prevTiltZ - tiltZ) * (Math.PI * Math.E) / windowSize + velocityX / (Math.E * Math.E));
		    velocityZ = (float)((prevTiltX - tiltX) * (Math.PI * Math.E) / windowSize + velocityY / (Math.E * Math.E));
		    prevTiltX = tiltX;
		    prevTiltY = tiltY;
		    prevTiltZ = tiltZ;
    		sampleCount = 0;
    		// The maxima only grow, so each velocity divided by its maximum stays between -1 and 1
    		// for the scanning service.
    		maxVelocityX = Math.max(Math.abs(maxVelocityX), Math.abs(velocityX));
    		maxVelocityY = Math.max(Math.abs(maxVelocityY), Math.abs(velocityY));
    		maxVelocityZ = Math.max(Math.abs(maxVelocityZ), Math.abs(velocityZ));
		}
		if (Math.abs(velocityX) + Math.abs(velocityY) + Math.abs(velocityZ) > 0.01) {
			// Scaled sensitivity value 1 is in seconds, and movement within that interval of the
			// last one is ignored. lastMoveTime advances even when the radar is not running.
			float interval = SensitivitySettings.peekInstance().getScaledValue(1);
			if (System.currentTimeMillis() - lastMoveTime < interval * 1000) {
				return;
			}
			if (app.radarRunning) {
				Intent broadcast = new Intent("com.obrarix.ghostradar.QUICK_MOVEMENT");
				app.sendBroadcast(broadcast);
			}
			lastMoveTime = System.currentTimeMillis();
		}
	}
	
}
