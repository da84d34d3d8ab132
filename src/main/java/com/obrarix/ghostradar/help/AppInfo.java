/*
 * Shows the bundled manual.html asset, read into memory by SignalAnalyzer.readAsset, as HTML in a
 * full-screen WebView whose base URL is the root path.
 */
package com.obrarix.ghostradar.help;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.obrarix.ghostradar.sensor.SignalAnalyzer;

public class AppInfo extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webview = new WebView(this);

		String htmlAssetShowing = "manual.html";

		StringBuilder htmlShowing = SignalAnalyzer.readAsset(this,
				htmlAssetShowing);

		webview.loadDataWithBaseURL("/", htmlShowing.toString(), "text/html",
				"UTF-8", "");

		setContentView(webview);
	}
}
