/*
 * Time source that supplies a span length in milliseconds and a time zone, accepts a new time in
 * milliseconds, and notifies change listeners.
 */
package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.gui.calendarevent.TimeZoneSource;

import java.util.TimeZone;

import javax.swing.event.ChangeListener;

public interface TimeModel extends TimeZoneSource {
	public long getSpanMillis();
	public void setTimeMillis(long timeMillis);
	@Override
	public TimeZone getTimeZone();
	public void addChangeListener(ChangeListener listener);
}
