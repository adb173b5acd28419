/*
 * A calendar column that is itself a group of further calendar columns.
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.events.CalendarColumn;

import java.util.List;

public interface CalendarCollection extends CalendarColumn {
	List<CalendarColumn> getCalendars();
}
