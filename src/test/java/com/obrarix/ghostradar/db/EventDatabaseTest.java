/*
 * Checks the event database's save, read, range, per-session count and delete queries. It uses
 * fixed session starts and saves each event at its own wall-clock millisecond.
 */
package com.obrarix.ghostradar.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrarix.ghostradar.AppTest;

import org.junit.Test;

import java.util.List;

public class EventDatabaseTest extends AppTest {

	/** Saves a word in a session after the clock has moved on, and gives back its stored time. */
	private long save(int wordId, long radarStart) {
		// Spinning until the millisecond changes gives each saved row its own time. get(0) returns
		// the new row's time only while the session held no earlier rows, which is true of each
		// call whose result is used.
		long t = System.currentTimeMillis();
		while (System.currentTimeMillis() == t) Thread.yield();
		app.database.saveEvent(0, wordId, radarStart, 5, 5, 5, 5, 5, "");
		return app.database.getEventsForRadarStart(radarStart).get(0).getEventDate();
	}

	@Test
	public void savesAndReadsBackAbsoluteTimesWithExclusiveBounds() {
		long before = System.currentTimeMillis();
		long start = 1600000000123L;
		long t = save(42, start);
		List<EventRecord> read = app.database.getEventsForRadarStart(start);
		assertEquals(1, read.size());
		assertEquals(42, read.get(0).getEventId());
		assertEquals(start, read.get(0).getRadarStartDate());
		assertTrue(t > before && t <= System.currentTimeMillis());
		// A window that starts or ends exactly at t finds nothing, so both bounds are exclusive;
		// the window t - 1 to t + 1 finds the row.
		assertEquals(0, app.database.getEventsBetween(t, t + 1000).size());
		assertEquals(0, app.database.getEventsBetween(t - 1000, t).size());
		assertEquals(42, app.database.getEventsBetween(t - 1, t + 1).get(0).getEventId());
	}

	@Test
	public void countsSessionsNewestFirstAndDeletesJustTheGivenRows() {
		long older = 1600000000000L, newer = 1700000000000L;
		long first = save(1, older);
		save(2, older);
		save(3, newer);
		long[][] counts = app.database.getRadarStartDateCounts();
		// Each entry is { radarStart, count }, with the newest session first.
		assertArrayEquals(new long[] { newer, 1 }, counts[0]);
		assertArrayEquals(new long[] { older, 2 }, counts[1]);
		// Deleting by event time removes only that one row from the older session.
		app.database.deleteEventsByDate(first);
		List<EventRecord> left = app.database.getEventsForRadarStart(older);
		assertEquals(1, left.size());
		assertEquals(2, left.get(0).getEventId());
		app.database.deleteEventsByRadarStart(older);
		counts = app.database.getRadarStartDateCounts();
		assertEquals(1, counts.length);
		assertArrayEquals(new long[] { newer, 1 }, counts[0]);
	}
}
