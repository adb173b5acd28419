/*
 * Calendar source that also exposes a list of further calendar sources.
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.calendar.CalendarSource;

import java.util.List;

public interface EventHolder extends CalendarSource {
    public List<CalendarSource> getEvents();
}
