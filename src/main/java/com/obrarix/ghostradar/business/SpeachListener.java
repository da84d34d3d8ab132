package com.obrarix.ghostradar.business;

/**
 * Registered with GhostRadar.addSpeachListener; receives the vocabulary index of each word spoken.
 */
public interface SpeachListener {

	public void wordSpoken(int id);
}
