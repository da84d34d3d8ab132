/*
 * Opens the main activity and drives the popup it shows. It checks that each link button starts a
 * web view intent, and that ticking hide and pressing OK keeps the popup away on the next launch.
 */
package com.obrarix.ghostradar.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;

import com.obrarix.ghostradar.AppTest;
import com.obrarix.ghostradar.GhostRadarActivity;
import com.obrarix.ghostradar.R;

import org.junit.Test;

public class PopupTest extends AppTest {

	@Test
	public void popupLinksOpenVideosAndHideIsStoredOnOk() {
		GhostRadarActivity a = launch().get();
		DialogFragment popup = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("GhostRadarActivity");
		AlertDialog dialog = (AlertDialog) popup.getDialog();
		// Each click queues one started activity, which is read and consumed right after.
		for (int id : new int[] { R.id.YoutubePopupChannel, R.id.YoutubePopupWatchGRConnect, R.id.YoutubePopupWatchGRQuest }) {
			dialog.findViewById(id).performClick();
			Intent view = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertTrue(view.getDataString().startsWith("http"));
		}
		((CheckBox) dialog.findViewById(R.id.YoutubePopupHide)).setChecked(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The flag is stored in the GhostRadarViewPrefs file, not in the default preferences.
		assertTrue(app.getSharedPreferences("GhostRadarViewPrefs", 0).getBoolean("hideYoutubePopup", false));
		app.youtubePromptShown = false; // a new process
		// With the flag stored, no fragment is added under the popup's tag.
		assertNull(launch().get().getSupportFragmentManager().findFragmentByTag("GhostRadarActivity"));
	}
}
