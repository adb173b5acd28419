package com.selrenix.rest.gui.calendar;

/**
 * Receives the new first and last row whenever the range changes.
 */
public interface RangeListener {
	/**
	 * called whenever the start and end rows change
	 */
	public void onRangeChanged(int startRow, int endRow);
}
