/*
 * Shows the bundled EULA asset as HTML in a full-screen WebView, loaded the same way as the manual
 * screen but from a different asset name.
 */
package com.obrarix.ghostradar.help;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.obrarix.ghostradar.sensor.SignalAnalyzer;

public class Legal extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webview = new WebView(this);

		String htmlAssetShowing = "EULA";

		StringBuilder htmlShowing = SignalAnalyzer.readAsset(this,
				htmlAssetShowing);

		webview.loadDataWithBaseURL("/", htmlShowing.toString(), "text/html",
				"UTF-8", "");

		setContentView(webview);
	}
}
