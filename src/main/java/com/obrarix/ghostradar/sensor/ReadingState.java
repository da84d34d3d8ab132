/*
 * Holds a timestamp and a count with plain getters and setters and no other behaviour.
 */
package com.obrarix.ghostradar.sensor;

public final class ReadingState {

	private long timestamp;
	private int count;
	
	public final long getTimestamp() {
		return timestamp;
	}
	
	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public final int getCount() {
		return count;
	}
	
	public final void setCount(int count) {
		this.count = count;
	}
	
}
