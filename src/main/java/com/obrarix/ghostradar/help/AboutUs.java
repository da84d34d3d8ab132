/*
 * Displays the about page from the AboutUs.html asset in a WebView, with the app's version name
 * put in place of the GHOST_RADAR_VERSION marker.
 */
package com.obrarix.ghostradar.help;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.obrarix.ghostradar.GhostRadarActivity;
import com.obrarix.ghostradar.sensor.SignalAnalyzer;

public class AboutUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stays "?" if the package cannot be looked up, so the page still renders with a visible
		// placeholder.
		String v = "?";
	    try {
	    	final ComponentName comp = new ComponentName(getApplicationContext(), GhostRadarActivity.class);
	    	PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(comp.getPackageName(), 0);      
	    	v = pinfo.versionName;
	    } catch (final PackageManager.NameNotFoundException ex1) {}

		StringBuilder utilAbout = SignalAnalyzer.readAsset(this, "AboutUs.html");
		String html = utilAbout.toString();
		// Only the first marker is replaced; any further copies stay as written.
		html = html.replaceFirst("GHOST_RADAR_VERSION", v);
		
		WebView wv = new WebView(this);
		wv.loadDataWithBaseURL("/", html, "text/html", "UTF-8", "");
		setContentView(wv);	 		
	}

}
