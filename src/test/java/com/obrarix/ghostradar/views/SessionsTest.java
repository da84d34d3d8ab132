/*
 * Fills the event database with words in two fixed sessions, then drives the session list, the
 * word list of one session and the date-range report. The list tests delete a row through the
 * long-press dialog, then delete all and open help through the menu. They check both the adapter
 * and the database after each step.
 */
package com.obrarix.ghostradar.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.obrarix.ghostradar.AppTest;
import com.obrarix.ghostradar.R;
import com.obrarix.ghostradar.help.HelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

public class SessionsTest extends AppTest {

	/**
	 * Fixed session starts whose order is known.
	 */
	static final long OLDER = 1600000000000L, NEWER = 1700000000000L;

	/** Saves a word after the clock has moved on, so no two events share a time. */
	private void save(int wordId, long radarStart) {
		long t = System.currentTimeMillis();
		while (System.currentTimeMillis() == t) Thread.yield();
		app.database.saveEvent(0, wordId, radarStart, 5, 5, 5, 5, 5, "");
	}

	private static String row(ListView list, int pos, int textId) {
		// Builds the row's view through the adapter with no view to reuse, then reads one text
		// field.
		View v = list.getAdapter().getView(pos, null, list);
		return ((TextView) v.findViewById(textId)).getText().toString();
	}

	/** Long-presses a row and confirms the dialog it opens. */
	private static void deleteRow(Activity a, ListView list, int pos) {
		// Calls onCreateContextMenu directly, using the row's position as both position and id,
		// then confirms the dialog it opens.
		a.onCreateContextMenu(null, list, new AdapterView.AdapterContextMenuInfo(list, pos, pos));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void deleteAllAndOpenHelp(Activity a) {
		// Confirming delete-all and then opening help checks that both menu items work on each
		// list.
		shadowOf(a).clickMenuItem(R.id.menu_delete_all);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		shadowOf(a).clickMenuItem(R.id.menu_help);
		assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sessionListCountsOpensAndDeletesSessions() throws Exception {
		save(1, OLDER);
		save(2, OLDER);
		save(3, NEWER);
		SessionListView a = Robolectric.buildActivity(SessionListView.class).setup().get();
		ListView list = a.getListView();
		// The adapter can still be empty after setup, so this polls for up to 100 × 10 ms and
		// calls idle() each time.
		for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the newer session with one word, and row 1 is the older session with two.
		assertEquals("1 words spoken", row(list, 0, R.id.bottomtext));
		assertEquals("2 words spoken", row(list, 1, R.id.bottomtext));
		// Clicking the older session opens its word list, keyed by its start time.
		list.performItemClick(null, 1, 1);
		Intent words = shadowOf(a).getNextStartedActivity();
		assertEquals(WordListView.class.getName(), words.getComponent().getClassName());
		assertEquals(OLDER, words.getLongExtra("radarStartDate", 0));
		// Deleting row 0 removes the whole newer session from the database.
		deleteRow(a, list, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, app.database.getRadarStartDateCounts().length);
		assertEquals(OLDER, app.database.getRadarStartDateCounts()[0][0]);
		deleteAllAndOpenHelp(a);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, app.database.getRadarStartDateCounts().length);
	}

	@Test
	public void wordListShowsAndDeletesTheSessionsWords() throws Exception {
		save(7, OLDER);
		save(8, OLDER);
		save(9, NEWER);
		Intent intent = new Intent(app, WordListView.class).putExtra("radarStartDate", OLDER);
		// Only the older session's words are listed, newest first and upper-cased.
		WordListView a = Robolectric.buildActivity(WordListView.class, intent).setup().get();
		ListView list = a.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(word(8).toUpperCase(), row(list, 0, R.id.toptext));
		assertEquals(word(7).toUpperCase(), row(list, 1, R.id.toptext));
		// Deleting row 0 removes only word 8. Delete all then clears this session and leaves the
		// newer one.
		deleteRow(a, list, 0);
		assertEquals(1, app.database.getEventsForRadarStart(OLDER).size());
		assertEquals(7, app.database.getEventsForRadarStart(OLDER).get(0).getEventId());
		deleteAllAndOpenHelp(a);
		assertEquals(0, app.database.getEventsForRadarStart(OLDER).size());
		assertEquals(1, app.database.getEventsForRadarStart(NEWER).size());
	}

	/**
	 * Months are zero-based, as in Calendar. The click is expected to start an ACTION_SEND intent,
	 * and that intent's text is returned.
	 */
	private static String send(DateRangeActivity a, int y1, int m1, int d1, int y2, int m2, int d2) {
		((DatePicker) a.findViewById(R.id.datePickerStart)).updateDate(y1, m1, d1);
		((DatePicker) a.findViewById(R.id.datePickerEnd)).updateDate(y2, m2, d2);
		a.findViewById(R.id.buttonDateRange).performClick();
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		return sent.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void reportSendsTheWordsSavedInTheRange() throws Exception {
		DateRangeActivity a = Robolectric.buildActivity(DateRangeActivity.class).setup().get();
		// before the radar has been started in this process
		assertEquals("", send(a, 2011, 0, 1, 2011, 0, 2));
		app.toggleRadar();
		save(11, app.radarStartTime);
		// The saved event's local date is used as both ends of the range.
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(app.database.getEventsForRadarStart(app.radarStartTime).get(0).getEventDate());
		int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH), d = day.get(Calendar.DAY_OF_MONTH);
		// One day: the end day is included in full.
		assertTrue(send(a, y, m, d, y, m, d).contains(" : " + word(11) + "\n"));
		// The empty 2011 range still sends an empty text.
		assertEquals("", send(a, 2011, 0, 1, 2011, 0, 2));
	}
}
