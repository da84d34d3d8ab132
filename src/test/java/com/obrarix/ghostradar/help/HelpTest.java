/*
 * Checks that the help screen's four tabs carry the expected tags, labels and activities. It also
 * checks that each tab activity loads its bundled asset into its WebView unchanged, apart from the
 * About Us version placeholder.
 */
package com.obrarix.ghostradar.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import com.obrarix.ghostradar.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class HelpTest extends AppTest {

	private String page(Class<? extends Activity> tab) {
		Activity a = Robolectric.buildActivity(tab).setup().get();
		// Takes the first child of the content view as the WebView and returns the data last
		// passed to loadDataWithBaseURL.
		WebView wv = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	private String asset(String name) throws Exception {
		// Reads the whole asset as UTF-8 and closes the stream even on failure.
		try (InputStream in = app.getAssets().open(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void helpHasFourTabsEachShowingItsAsset() throws Exception {
		TabHost tabs = Robolectric.buildActivity(HelpActivity.class).setup().get().getTabHost();
		String[] tags = { "aboutus", "appinfo", "faq", "legal" }, labels = { "About Us", "Info", "FAQ", "Legal" };
		Class<?>[] content = { AboutUs.class, AppInfo.class, FAQ.class, Legal.class };
		for (int i = 0; i < tags.length; i++) {
			TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tags[i]);
			assertEquals(labels[i], shadowOf(spec).getIndicatorLabel());
			assertEquals(content[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		// About Us is the tab shown first.
		assertEquals("aboutus", tabs.getCurrentTabTag());
		// The test expects GHOST_RADAR_VERSION to be replaced by "1.0".
		assertEquals(asset("AboutUs.html").replace("GHOST_RADAR_VERSION", "1.0"), page(AboutUs.class));
		assertEquals(asset("manual.html"), page(AppInfo.class));
		assertEquals(asset("faq.html"), page(FAQ.class));
		assertEquals(asset("EULA"), page(Legal.class));
	}
}
