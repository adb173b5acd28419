package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.event.EventSource;

import java.util.List;

/**
 * An object which contains several calendars.
 * 
 */
public interface CalendarCollection
  extends EventSource
{
  /**
   * Returns a list with at least one calendar.
   */
  List<EventSource> getCalendars();
}
