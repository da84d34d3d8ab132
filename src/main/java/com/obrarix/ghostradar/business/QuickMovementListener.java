/*
 * Callback interface for views registered through a Movement's addQuickMovementListener; each call
 * is handed that Movement.
 */
package com.obrarix.ghostradar.business;

public interface QuickMovementListener {
	
	public void quickMovement(Movement movement);
	

}
