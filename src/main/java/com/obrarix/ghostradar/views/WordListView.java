/*
 * Lists the words recorded in one session, chosen by the radarStartDate extra, and lets the user
 * delete one word or the whole session. onCreate loads the session's event records from the event
 * database once and builds the adapter over that list. Each row shows a word, looked up by event
 * id among the string resources, and the time it was recorded. A long press opens a confirmation
 * for that row, and the options menu offers help and delete all. Deletes go to the database first
 * and then to the adapter.
 */
package com.obrarix.ghostradar.views;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrarix.ghostradar.R;
import com.obrarix.ghostradar.db.EventDatabase;
import com.obrarix.ghostradar.db.EventRecord;
import com.obrarix.ghostradar.help.HelpActivity;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

public class WordListView extends ListActivity {

	WordAdapter adapter;

	/**
	 * The list the adapter was built over; row positions index into it.
	 */
	private List<EventRecord> words = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.word_list_view);

		Bundle extras = this.getIntent().getExtras();

		EventDatabase db = EventDatabase.getExistingInstance();

		// The intent must carry radarStartDate, which SessionListView's item click sets.
		long radarStartDate = extras.getLong("radarStartDate");

		this.words = db.getEventsForRadarStart(radarStartDate);

		this.adapter = new WordAdapter(this, R.layout.word_list_item, this.words);
		setListAdapter(adapter);

		registerForContextMenu(getListView());

	}

	/**
	 * wordId is the row position, since ArrayAdapter's item ids are positions. Shows a dialog
	 * naming the word and when it was recorded; Ok removes it from the database by its event date
	 * and drops the row. The dialog completes on its own, so the returned false says nothing about
	 * the user's choice.
	 */
	private boolean confirmDelete(long wordId) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final EventRecord word = this.words.get((int) wordId);

		String wordText = "ERROR";

		try {
			// Word text lives in string resources named w plus the event id, for example w12 for
			// event id 12. The field is found by reflection, and any failure leaves the text as
			// ERROR.
			Field f = R.string.class.getDeclaredField("w" + word.getEventId());
			int resId = f.getInt(null);

			wordText = getResources().getString(resId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		final WordListView list = this;

		builder.setTitle("Delete Word?");
		builder.setMessage("Remove word '" + wordText
				+ "' recorded on "
				+ (new Date(word.getEventDate()).toLocaleString()));
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {

				EventDatabase.getExistingInstance().deleteEventsByDate(word.getEventDate());

				list.adapter.remove(word);

			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				});
		builder.show();
		return false;
	}

	/**
	 * Rows show the word in upper case on top and, below it, its recording date, year and time.
	 */
	final class WordAdapter extends ArrayAdapter<EventRecord> {

		private WordListView activity;

		private List<EventRecord> items;

		public WordAdapter(Context context, int textViewResourceId,
				List<EventRecord> items) {
			super(context, R.layout.word_list_item, items);
			this.activity = WordListView.this;
			this.items = items;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.word_list_item, null);
			}

			// items is the list passed in at construction, the same one the activity keeps as
			// words.
			EventRecord word = this.items.get(position);

			if (word != null) {
				TextView toptext = (TextView) v.findViewById(R.id.toptext);
				TextView bottomtext = (TextView) v.findViewById(R.id.bottomtext);
				if (toptext != null) {
					String wordText = "ERROR";

					try {
						Field f = R.string.class.getDeclaredField("w"
								+ word.getEventId());
						int resId = f.getInt(null);

						wordText = WordListView.this.getResources().getString(
								resId);
						wordText = wordText.toUpperCase();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					toptext.setText(wordText);
				}
				if (bottomtext != null) {
					Date date = new Date(word.getEventDate());
					bottomtext.setText(DateUtils.formatDateTime(activity, date.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
				}
			}

			return v;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info;
		try {
			// Get the information about which row is selected.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e("WordListView", "bad menuInfo", e);
			return;
		}

		// ask to delete this row.
		long wordId = getListAdapter().getItemId(info.position);

		confirmDelete(wordId);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.word_list_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {

		case R.id.menu_help:

			startActivity(new Intent().setClass(this, HelpActivity.class));
		
			break;
		case R.id.menu_delete_all:
			// Confirms only when there are words, since confirmDeleteAll reads the first one.
			if (this.words.size() != 0)
				confirmDeleteAll();

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Takes the session's radar start from the first word, since the list was loaded for a single
	 * radar start date. Ok deletes that session's events from the database and then empties the
	 * adapter.
	 */
	private void confirmDeleteAll() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final EventRecord word = this.words.get(0);

		builder.setTitle("Delete All?");
		builder.setMessage("Delete all " + this.words.size()
				+ " words recorded on "
				+ (new Date(word.getRadarStartDate()).toLocaleString()));
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {

				EventDatabase.getExistingInstance().deleteEventsByRadarStart(word.getRadarStartDate());

				WordListView.this.adapter.clear();

			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}
}
