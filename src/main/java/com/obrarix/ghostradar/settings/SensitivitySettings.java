/*
 * Holds the app-wide sensitivity state: a mode number (0 low, 1 medium, 2 high, 3 advanced) and
 * five float values, stored in the private GhostRadarSensitivity preferences. getInstance must run
 * once with the Application before peekInstance returns anything but null. Each write commits and
 * then announces the change, both as a SENSITIVITY_CHANGED broadcast and to registered listeners.
 * The presets write all five values, so each preset announces five times.
 */
package com.obrarix.ghostradar.settings;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obrarix.ghostradar.GhostRadarApp;
import com.obrarix.ghostradar.R;

import java.util.ArrayList;
import java.util.List;

public final class SensitivitySettings {
	private static SensitivitySettings instance = null;

	/**
	 * Parallel arrays indexed 0 to 4 that give each value its preference key, default raw value,
	 * multiplier and added offset; any other index throws.
	 */
	private final String keys[] = { "ScanKey", "DupKey", "RefreshKey",
			"TimeoutKey", "ObjectsKey" };
	private final double defaults[] = { 5d, 5d, 5d, 5d, 5d };
	private final double scales[] = { 5d, 0.01d, 0.2d, 1d, 4d };
	private final double offsets[] = { 1, 0.01d, 0.1d, 1, 1 };

	private final SharedPreferences prefs;
	private final SharedPreferences.Editor editor;

	private final GhostRadarApp app;

	/**
	 * Called in registration order on every change; a listener added twice hears each change
	 * twice.
	 */
	private final List<SensitivityChangeListener> listeners = new ArrayList<SensitivityChangeListener>();

	private SensitivitySettings() {
		app = null;
		prefs = null;
		editor = null;
	}

	/**
	 * The cast means the application must be a GhostRadarApp.
	 */
	private SensitivitySettings(Application application) {
		app = (GhostRadarApp) application;
		final String descriptions[] = {
				application.getResources().getString(R.string.scan_frequency),
				application.getResources().getString(
						R.string.duplicate_detection_threshold),
				application.getResources().getString(
						R.string.display_impedance),
				application.getResources().getString(R.string.signal_timeout),
				application.getResources().getString(
						R.string.signal_capacitance) };

		prefs = application.getSharedPreferences("GhostRadarSensitivity", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public static synchronized SensitivitySettings getInstance(
			Application application) {
		if (instance == null) {
			instance = new SensitivitySettings(application);
		}
		return instance;
	}

	public static synchronized SensitivitySettings peekInstance() {
		return instance;
	}

	/**
	 * Blocks copying so that only the single instance exists.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	private void broadcastChange() {
		final Intent intent = new Intent(
				"com.obrarix.ghostradar.SENSITIVITY_CHANGED");
		app.sendBroadcast(intent);
		for (SensitivityChangeListener listener : listeners) {
			listener.sensitivityChanged(this);
		}
	}

	public final void addChangeListener(SensitivityChangeListener listener) {
		listeners.add(listener);
	}

	public final void removeChangeListener(SensitivityChangeListener listener) {
		listeners.remove(listener);
	}

	// Stored value mapped as raw * scale + offset
	public final float getScaledValue(int index) {
		// With no stored value, index 0 gives 5 * 5 + 1 = 26 and index 1 gives 5 * 0.01 + 0.01 =
		// 0.06.
		return prefs.getFloat(keys[index], (float) defaults[index])
				* (float) scales[index] + (float) offsets[index];
	}

	public final float getRawValue(int index) {
		return prefs.getFloat(keys[index], (float) defaults[index]);
	}

	public final void setRawValue(int index, float v) {
		editor.putFloat(keys[index], v);
		editor.commit();
		broadcastChange();
	}

	public final int getSensitivity() {
		// Defaults to medium (1) until a mode is stored.
		return prefs.getInt("sensitivity", 1);
	}

	public final void applyLow() {
		// This put is not committed on its own; the commit inside the first setRawValue saves it
		// together with that value.
		editor.putInt("sensitivity", 0);
		setRawValue(0, 1f);
		setRawValue(1, 10f);
		setRawValue(2, 10f);
		setRawValue(3, 1f);
		setRawValue(4, 10f);
	}

	public final void applyMedium() {
		editor.putInt("sensitivity", 1);
		setRawValue(0, 6f);
		setRawValue(1, 5f);
		setRawValue(2, 8f);
		setRawValue(3, 5f);
		setRawValue(4, 5f);
	}

	public final void applyHigh() {
		editor.putInt("sensitivity", 2);
		setRawValue(0, 10f);
		setRawValue(1, 1f);
		setRawValue(2, 1f);
		setRawValue(3, 10f);
		setRawValue(4, 1f);
	}

	public final void applyAdvanced() {
		editor.putInt("sensitivity", 3);
		editor.commit();
		broadcastChange();
	}
}
