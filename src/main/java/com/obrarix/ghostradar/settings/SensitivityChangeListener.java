/*
 * Callback for objects registered with SensitivitySettings; each call is handed the settings
 * instance that changed.
 */
package com.obrarix.ghostradar.settings;

public interface SensitivityChangeListener {

	public void sensitivityChanged(SensitivitySettings sensitivitySettings);
}
