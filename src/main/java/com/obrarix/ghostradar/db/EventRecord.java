/*
 * Holds one event read back from EventDatabase: its date and radar start date in absolute
 * milliseconds and its event id, all zero until set.
 */
package com.obrarix.ghostradar.db;

public final class EventRecord {

	/**
	 * When filled by EventDatabase, this is on the same millisecond scale as
	 * System.currentTimeMillis.
	 */
	private long eventDate;
	private int eventId;
	private long radarStartDate;
	
	public EventRecord() {
		eventDate = 0;
		eventId = 0;
		radarStartDate = 0;
	}

	public final long getEventDate() {
		return eventDate;
	}
	
	public final void setEventDate(long eventDate) {
		this.eventDate = eventDate;
	}
	
	public final int getEventId() {
		return eventId;
	}
	
	public final void setEventId(int eventId) {
		this.eventId = eventId;
	}
	
	public final long getRadarStartDate() {
		return radarStartDate;
	}
	
	public final void setRadarStartDate(long radarStartDate) {
		this.radarStartDate = radarStartDate;
	}
}
