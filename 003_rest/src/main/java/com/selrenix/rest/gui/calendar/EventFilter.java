package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.mfdata.calendar.CalendarEvent;

/**
 * filters events in busy panes based on a custom predicate 
 *
 */
public interface EventFilter {
	/**
	 * @param event
	 * @return true if the given event should be shown in ther pane
	 */
	public boolean matchesEvent(CalendarEvent event);
}
