/*
 * Gates first use behind the licence. show reads a boolean flag from the private "eula"
 * preferences and returns at once if it is set; otherwise it reads the EULA asset, renders it as
 * HTML and shows it in a dialog that the back key cannot dismiss. Accept stores the flag, so later
 * calls return early. Refuse stores nothing and finishes the activity, so the dialog comes back on
 * the next show.
 */
package com.obrarix.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;

import com.obrarix.ghostradar.sensor.SignalAnalyzer;

/**
 * Shows the EULA asset on first run. Accepting is stored in preferences so the licence is not shown
 * again; refusing finishes the activity.
 */
public final class Eula {

	private static final String PREFERENCES_EULA = "eula";
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	public static void show(final Activity activity) {
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA, Activity.MODE_PRIVATE);
		if (preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle("License")
				.setMessage(Html.fromHtml(SignalAnalyzer.readAsset(activity, "EULA").toString()))
				.setCancelable(false)
				.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// commit writes synchronously, so the flag is stored before the dialog
						// closes.
						preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
					}
				})
				.setNegativeButton("Refuse", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.show();
	}
}
