/*
 * Contract for a calendar table's settings: a settable time in milliseconds, a time zone and
 * change listeners.
 */
package com.selrenix.rest.gui.calendar;

import java.util.TimeZone;

import javax.swing.event.ChangeListener;

public interface CalTableSettings {
	public long getTimeMillis();
	public void setTimeMillis(long timeInMillis);

	public TimeZone getTimeZone();

	public void addChangeListener(ChangeListener cl);
}
