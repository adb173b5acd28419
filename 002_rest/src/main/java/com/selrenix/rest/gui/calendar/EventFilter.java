/*
 * Decides whether a calendar event passes the filter, returning true to keep it.
 */
package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.mfdata.calendar.Event;

public interface EventFilter {
	public boolean accept(Event event);
}
