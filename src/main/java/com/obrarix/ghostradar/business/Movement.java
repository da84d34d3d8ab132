package com.obrarix.ghostradar.business;

import java.util.ArrayList;
import java.util.List;

/**
 * Accelerometer model: the last reading, its change from the reading before and the largest
 * change seen on each axis. Every reading is passed on to the quick movement listeners.
 */
public class Movement {

	public float x;
	public float y;
	public float z;
	public float ax;
	public float ay;
	public float az;
	public float maxAX;
	public float maxAY;
	public float maxAZ;
	private boolean hasReading = false;
	private final List<QuickMovementListener> quickMovementListeners = new ArrayList<QuickMovementListener>();

	public void addQuickMovementListener(QuickMovementListener listener) {
		quickMovementListeners.add(listener);
	}

	public void move(float x, float y, float z) {
		// The first reading only sets the baseline, so a still device gives no change at all.
		ax = hasReading ? x - this.x : 0;
		ay = hasReading ? y - this.y : 0;
		az = hasReading ? z - this.z : 0;
		this.x = x;
		this.y = y;
		this.z = z;
		hasReading = true;
		maxAX = Math.max(maxAX, Math.abs(ax));
		maxAY = Math.max(maxAY, Math.abs(ay));
		maxAZ = Math.max(maxAZ, Math.abs(az));
		for (QuickMovementListener listener : quickMovementListeners) {
			listener.quickMovement(this);
		}
	}
}
