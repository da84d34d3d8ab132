/*
 * Lists recording sessions, one row per radar start time with its word count, and lets the user
 * open a session, delete one or delete all. onCreate starts a background thread that reads start
 * times and counts from the event database into a fresh list. It then posts refresher to the UI
 * thread, which copies the rows into the adapter and signals handler to close the progress dialog.
 * The adapter keeps the list it was built with, so sessions and the adapter's rows are two lists
 * that every delete must change together.
 */
package com.obrarix.ghostradar.views;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ListView;
import android.widget.TextView;

import com.obrarix.ghostradar.R;
import com.obrarix.ghostradar.db.EventDatabase;
import com.obrarix.ghostradar.help.HelpActivity;
import com.obrarix.ghostradar.sensor.ReadingState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SessionListView extends ListActivity {

	SessionAdapter	adapter;

	/**
	 * Rows are looked up here by list position; the loader thread replaces it, so after loading it
	 * is not the list the adapter wraps.
	 */
	List<ReadingState> sessions = null;

	private Runnable loader;

	private ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.word_list_view);

		this.sessions = new ArrayList<ReadingState>();
		this.adapter = new SessionAdapter(this, R.layout.word_list_item, this.sessions);
		setListAdapter(adapter);

		registerForContextMenu(getListView());

		final SessionListView list = this;

		loader = new Runnable() {
			@Override
			public final void run() {

				// A new list rather than the adapter's, so the background thread never touches the
				// adapter's data; refresher copies it across on the UI thread.
				list.sessions = new ArrayList<ReadingState>();

				EventDatabase db = EventDatabase.getExistingInstance();

				// Each entry holds a radar start timestamp at index 0 and its event count at index
				// 1.
				long[][] dateCounts = db.getRadarStartDateCounts();

				for (int i = 0; i < dateCounts.length; i++) {

					ReadingState rs = new ReadingState();
					rs.setTimestamp(dateCounts[i][0]);
					rs.setCount((int) dateCounts[i][1]);
					list.sessions.add(rs);
				}

				list.runOnUiThread(refresher);
			}
		};

		Thread tid = new Thread(null, loader, "SessionsListRetriever");

		tid.start();

		// Showing the dialog after starting the thread still works: refresher is posted to the UI
		// thread, which is busy in onCreate, so it cannot close the dialog before it exists.
		progressDialog = ProgressDialog.show(this, "Please wait...",
				"Retrieving data ...", true);
	}

	/**
	 * Message 0 is the only one handled; it closes the loading dialog once the rows are in.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception ex) {
					} // swallow.
				}
				break;
			}
		}
	};

	/**
	 * Runs on the UI thread: appends each loaded session to the adapter, then asks handler to
	 * close the dialog. With no sessions the list stays empty but the dialog still closes.
	 */
	private Runnable refresher = new Runnable() {
		@Override
		public final void run() {
			if (sessions != null && sessions.size() > 0) {
				adapter.notifyDataSetChanged();
				for (int i = 0; i < sessions.size(); i++)
					adapter.add(sessions.get(i));
			}
			Message msg = android.os.Message.obtain(handler, 0);
			handler.sendMessage(msg);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info;
		try {
			// Get the information about which row is selected.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e("SessionListView", "bad menuInfo", e);
			return;
		}

		// ArrayAdapter's item id is the row position, so this indexes sessions by position.
		long readingInternalId  = getListAdapter().getItemId(info.position);

		final ReadingState reading = sessions.get((int) readingInternalId);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete Session?");
		builder.setMessage("Remove " + reading.getCount() + " words recorded on "
				+ (new Date(reading.getTimestamp()).toLocaleString()));
		// Deletes the session's events from the database first, then its row from both lists.
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {

				EventDatabase.getExistingInstance().deleteEventsByRadarStart(reading.getTimestamp());

				adapter.remove(reading);
				// the adapter holds its own list, keep the row lookup in step with it
				sessions.remove(reading);
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// do nothing but dismiss itself
					}
				});
		builder.show();

	}

	/**
	 * Fills the two-line row layout: the top line shows the session start as date, year and time,
	 * the bottom line its word count. A recycled row view is reused when one is passed in.
	 */
	final class SessionAdapter extends ArrayAdapter<ReadingState> {

		private SessionListView activity;

		private List<ReadingState> s;

		public SessionAdapter(Context context, int textViewResourceId,
				List<ReadingState> items) {
			super(context, R.layout.word_list_item, items);
			this.activity = SessionListView.this;
			this.s = items;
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

			// s is the list passed in at construction, the one adapter.add and adapter.remove
			// change.
			ReadingState state = s.get(position);

			if (state != null) {
				TextView toptext = (TextView) v.findViewById(R.id.toptext);
				TextView bottomtext = (TextView) v.findViewById(R.id.bottomtext);

				if (toptext != null) {
					Date date = new Date(state.getTimestamp());
					toptext.setText(DateUtils.formatDateTime(activity, date.getTime(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_YEAR
									| DateUtils.FORMAT_SHOW_DATE));
				}
				if (bottomtext != null) {
					bottomtext.setText(state.getCount() + " words spoken");
				}
			}

			return v;
		}
	}

	// called when we select one of the list entries in the UI:
	// shows the words recorded in that session.
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent wordIntent = new Intent().setClass(this, WordListView.class);
		// WordListView reads this extra to load that session's words.
		wordIntent.putExtra("radarStartDate", sessions.get(position).getTimestamp());
		startActivity(wordIntent);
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
			// Asks only when there is something to delete. On Ok, the events of each listed
			// session are deleted one radar start at a time, then both lists are cleared.
			if (sessions.size() != 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle("Delete All?");
				builder.setMessage("Delete all " + sessions.size() + " sessions?");
				builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {

								for (ReadingState e : sessions) {
									EventDatabase.getExistingInstance().deleteEventsByRadarStart(e.getTimestamp());
								}

								adapter.clear();
								sessions.clear();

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

			}
		}
		// The base handler runs for every item, including the two handled above.
		return super.onOptionsItemSelected(item);
	}
}
