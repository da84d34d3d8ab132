/*
 * Shows the preference screen from the settings XML and turns changes to the pref_sensitivity
 * choice into SensitivitySettings preset calls. The listener sits on the default shared
 * preferences, registered in onCreate and removed in onDestroy. SensitivitySettings writes to its
 * own preference file, so applying a preset does not call back into this listener. A click on
 * pref_show_advanced_menu opens AdvancedSensitivity instead of the default handling.
 */
package com.obrarix.ghostradar.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.obrarix.ghostradar.R;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		addPreferencesFromResource(R.xml.settings);		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		if (key.equals("pref_sensitivity")) {
			// The choice is stored as text, so "2" becomes 2; values other than 0, 1 and 2 apply
			// nothing.
			final String sensStr = sharedPreferences.getString(key, "1");
			final int sensitivity = Integer.valueOf(sensStr);			
			
			switch (sensitivity) {
				case 0: try {SensitivitySettings.peekInstance().applyLow();} catch (Exception ex) {}break;
				case 1: try {SensitivitySettings.peekInstance().applyMedium();} catch (Exception ex) {} break;
				case 2: try {SensitivitySettings.peekInstance().applyHigh();} catch (Exception ex) {} break;
			}
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		boolean handled = false;
		if (preference.getKey().equals("pref_show_advanced_menu")) {
			handled = true;
			startActivity(new Intent(this, AdvancedSensitivity.class));
		} else {
			handled = super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		return handled;
	}
}
