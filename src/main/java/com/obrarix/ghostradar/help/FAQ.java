/*
 * Shows the faq.html asset, read through SignalAnalyzer.readAsset, as the whole content of a
 * WebView, using the same loading call as the about page.
 */
package com.obrarix.ghostradar.help;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.obrarix.ghostradar.sensor.SignalAnalyzer;

public class FAQ extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final WebView wv = new WebView(this);
		wv.loadDataWithBaseURL("/", SignalAnalyzer.readAsset(this, "faq.html").toString(), "text/html", "UTF-8", "");
		setContentView(wv);
	}
}
