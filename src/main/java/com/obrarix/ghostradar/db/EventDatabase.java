/*
 * Keeps a single SQLite-backed store of radar events, created by getInstance and shared
 * afterwards. Every time is stored as milliseconds after a fixed epoch computed once in the
 * constructor: each write subtracts the epoch and each read adds it back, so callers always pass
 * and receive absolute millisecond times. Readers return EventRecord lists or start-time counts,
 * newest first. Writers insert one event per call or delete every row that matches an exact time.
 */
package com.obrarix.ghostradar.db;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public final class EventDatabase {
	/**
	 * Creates the EVENTS table on first open. The schema is version 1, and any version change
	 * drops the table with all its rows and builds it again.
	 */
	static final class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper (Context context){
			super(context,"ghost.db",null,1);
		}
		
		public final void onCreate(SQLiteDatabase database) {
			database.execSQL("CREATE TABLE EVENTS (SERIAL_ID INTEGER PRIMARY KEY AUTOINCREMENT, EVENT_DATE REAL, EVENT_ID INTEGER, RADAR_START_DATE REAL, SCAN_FREQ REAL, DUP_THRESHOLD REAL, DISPLAY_IMP REAL, SIGNAL_TIMEOUT REAL, SIGNAL_CAPACITANCE REAL, NOTES TEXT);");
		}
		
		public final void onUpgrade (SQLiteDatabase database, int oldversion, int newversion){
			Log.w("GhostDatabase", "Upgrading database from version " + oldversion + " to " + newversion + ", which will destroy all old data");
			database.execSQL("DROP TABLE IF EXISTS EVENTS");
			onCreate(database);
		}
	}

	private static EventDatabase instance = null;

	private DatabaseHelper helper;
	private long epoch;
	
	private EventDatabase(Application application){
		epoch = 0L;
		helper = new DatabaseHelper(application);
		// Computing the epoch here ensures the field is set before any query, since most methods
		// read epoch directly instead of through getEpoch.
		getEpoch();
	}
	
	/**
	 * Any clone attempt fails, so copying cannot produce a second instance.
	 */
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one instance. The application
	 * argument is ignored once the instance exists.
	 */
	public static synchronized EventDatabase getInstance(Application application) {
		if (instance == null)
			instance = new EventDatabase(application);
		return instance;
	}
	
	/**
	 * Returns null until getInstance has been called once.
	 */
	public static synchronized EventDatabase getExistingInstance() {
		return instance;
	}

	private long getEpoch() {
		if (epoch == 0)
			epoch = new GregorianCalendar(2010, 1, 1).getTime().getTime();
		return epoch;
	}

	public final long[][] getRadarStartDateCounts() {
		long[][] dates = null;
		SQLiteDatabase database = helper.getReadableDatabase();
		// Each row pairs a distinct radar start offset with the number of events recorded under
		// it, newest start first.
		Cursor cursor = database.rawQuery("SELECT DISTINCT RADAR_START_DATE,(SELECT COUNT(*) FROM EVENTS IE WHERE IE.RADAR_START_DATE=OE.RADAR_START_DATE) AS DATE_COUNT FROM EVENTS OE ORDER BY RADAR_START_DATE DESC", null);
		if (cursor == null)
			return dates;
		// Returns null if no cursor is produced and a zero-length array if the table is empty.
		// Otherwise each entry is {absolute start time, event count}.
		dates = new long[cursor.getCount()][2];
		if (!cursor.moveToFirst()) {
			cursor.close();
			return dates;
		}
		int i = 0;
		do {
			long date = cursor.getLong(cursor.getColumnIndex("RADAR_START_DATE"));
			dates[i][0] = date + getEpoch();
			dates[i][1] = cursor.getInt(cursor.getColumnIndex("DATE_COUNT"));
			i++;
		} while (cursor.moveToNext());
		cursor.close();
		return dates;
	}

	public final List<EventRecord> getEventsForRadarStart(long radarStartTime) {
		List<EventRecord> events = new ArrayList<EventRecord>();
		// The start time is matched exactly, so callers must pass the same absolute value that
		// saveEvent was given.
		radarStartTime -= epoch;
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT SERIAL_ID, EVENT_DATE, EVENT_ID, RADAR_START_DATE, SCAN_FREQ, DUP_THRESHOLD, DISPLAY_IMP, SIGNAL_TIMEOUT, SIGNAL_CAPACITANCE, NOTES FROM EVENTS WHERE RADAR_START_DATE = ? ORDER BY EVENT_DATE DESC", new String[] { ""+radarStartTime });
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null)
				cursor.close();
			return events;
		}
		do {
			EventRecord event = new EventRecord();
			// Only the event date, word id and start date are copied into each record, with both
			// times converted back to absolute milliseconds.
			event.setEventDate(epoch +(long)cursor.getDouble(cursor.getColumnIndex("EVENT_DATE")));
			event.setEventId(cursor.getInt(cursor.getColumnIndex("EVENT_ID")));
			event.setRadarStartDate(epoch +(long)cursor.getDouble(cursor.getColumnIndex("RADAR_START_DATE")));
			events.add(event);
		} while (cursor.moveToNext());
		cursor.close();
		return events;
	}

	public final List<EventRecord> getEventsBetween(long fromDate, long toDate) {
		List<EventRecord> events = new ArrayList<EventRecord>();
		double fromOffset = fromDate - epoch;
		double toOffset = toDate - epoch;
        SQLiteDatabase database = helper.getReadableDatabase();
		// Both bounds are exclusive, so an event exactly at fromDate or toDate is left out.
		Cursor cursor = database.rawQuery("SELECT SERIAL_ID, EVENT_DATE, EVENT_ID, RADAR_START_DATE, SCAN_FREQ, DUP_THRESHOLD, DISPLAY_IMP, SIGNAL_TIMEOUT, SIGNAL_CAPACITANCE, NOTES FROM EVENTS WHERE EVENT_DATE > ? AND EVENT_DATE < ? ORDER BY EVENT_DATE DESC", new String[] { ""+fromOffset, ""+toOffset });
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null)
				cursor.close();
			return events;
		}
		do {
			EventRecord event = new EventRecord();
			event.setEventDate(epoch +(long)cursor.getDouble(cursor.getColumnIndex("EVENT_DATE")));
			event.setEventId(cursor.getInt(cursor.getColumnIndex("EVENT_ID")));
			event.setRadarStartDate(epoch +(long)cursor.getDouble(cursor.getColumnIndex("RADAR_START_DATE")));
			events.add(event);
		} while (cursor.moveToNext());
		cursor.close();
		return events;
	}

	public final void deleteEventsByDate(long eventDate) {
		eventDate -= epoch;
		SQLiteDatabase database = helper.getReadableDatabase();
		// All rows with exactly this event time are removed, so events saved in the same
		// millisecond are deleted together.
		database.execSQL("DELETE FROM EVENTS WHERE EVENT_DATE = ?", new Object[] { new Double(eventDate) });
	}

	public final void deleteEventsByRadarStart(long radarStartTime) {
		radarStartTime -= epoch;
		SQLiteDatabase database = helper.getReadableDatabase();
		// Removes every event of one radar session by matching the stored start offset.
		database.execSQL("DELETE FROM EVENTS WHERE RADAR_START_DATE = ?", new Object[] { new Double(radarStartTime) });
	}

	public final void saveEvent(int eventType, int eventId, long radarStartTime, float scanFreq, float dupThreshold, float displayImportance, float signalTimeout, float signalCapacitance, String notes) {
		// The event time comes from the clock at save time; it is not passed in.
		long eventDate = System.currentTimeMillis() - epoch;
		SQLiteDatabase database = helper.getReadableDatabase();
		// SERIAL_ID is the only unique column and it is never supplied, so INSERT OR REPLACE
		// always adds a new row. Example: a radarStartTime equal to epoch plus 5000 is stored as
		// 5000.
		database.execSQL("INSERT OR REPLACE INTO EVENTS (EVENT_DATE, EVENT_ID, RADAR_START_DATE, SCAN_FREQ, DUP_THRESHOLD, DISPLAY_IMP, SIGNAL_TIMEOUT, SIGNAL_CAPACITANCE, NOTES) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
			new Long(eventDate), new Integer(eventId), new Long(radarStartTime - epoch), new Float(scanFreq),
			new Float(dupThreshold), new Float(displayImportance), new Float(signalTimeout), new Float(signalCapacitance),
            notes});
	}
}
