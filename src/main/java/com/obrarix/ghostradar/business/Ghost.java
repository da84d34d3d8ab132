package com.obrarix.ghostradar.business;

import android.graphics.Bitmap;

import com.obrarix.ghostradar.GhostRadar;
import com.obrarix.ghostradar.GhostRadarApp;
import com.obrarix.ghostradar.R;
import com.obrarix.ghostradar.settings.SensitivitySettings;

/**
 * One blip on the GhostRadar screen. Movement ratios place it and pick its colour level (0 red ..
 * 3 blue), and each signal is recorded in the screen's signalArray. It is hidden until its first
 * signal and again once the signal timeout passes without a new one.
 */
public class Ghost {

	private static final int[] COLOUR_NAMES = { R.string.red, R.string.yellow, R.string.green, R.string.blue };

	private final GhostRadar ghostRadar;
	private float x;
	private float y;
	private int colorLevel = 3;
	private long lastSignalTime;
	private boolean hidden = true;

	public Ghost(GhostRadar ghostRadar) {
		this.ghostRadar = ghostRadar;
	}

	/**
	 * Takes signed ratios in -1..1. A NaN ratio (no change seen yet on that axis) gives no signal.
	 */
	public void addRatios(float ratioX, float ratioY, float ratioZ) {
		if (Float.isNaN(ratioX + ratioY + ratioZ)) {
			return;
		}
		x = (ratioX + 1) / 2;
		y = (ratioY + 1) / 2;
		// Same strict thresholds as SignalAnalyzer: above 3 red, above 2 yellow, above 1 green.
		float colorValue = Math.max(Math.abs(ratioX), Math.max(Math.abs(ratioY), Math.abs(ratioZ))) * 4;
		colorLevel = colorValue > 3 ? 0 : (colorValue > 2 ? 1 : (colorValue > 1 ? 2 : 3));
		lastSignalTime = System.currentTimeMillis();
		ghostRadar.signalArray.put(lastSignalTime, ghostRadar.getResources().getString(COLOUR_NAMES[colorLevel]));
		hidden = false;
	}

	/**
	 * Hides the blip once the scaled signal timeout (value 3, in seconds) has passed.
	 */
	public void checkForActivity() {
		long timeout = (long) (SensitivitySettings.peekInstance().getScaledValue(3) * 1000);
		if (System.currentTimeMillis() - lastSignalTime > timeout) {
			hidden = true;
		}
	}

	public boolean isHidden() {
		return hidden;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public Bitmap getBlip() {
		return ((GhostRadarApp) ghostRadar.getApplication()).ledBitmaps[colorLevel];
	}
}
