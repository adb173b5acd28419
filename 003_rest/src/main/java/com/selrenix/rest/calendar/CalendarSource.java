package com.selrenix.rest.calendar;

import com.selrenix.rest.mfdata.calendar.CalendarEvent;

import java.awt.Color;
import java.util.Collection;
import java.util.TimeZone;

/**
 * A named, colored set of calendar events queried by UTC time range.
 */
public interface CalendarSource {

    /**
     * @param begin           start time in UTC
     * @param end             end time in UTC
     * @param timeZone        if {@link CalendarEvent#isEntireDay} is true then events are aligned to days of this time zone.
     * @param calendarDisplay (may be null) NOTE: provide null here if you don't want 'ALIGN events into a day'
     */
    public Collection<CalendarEvent> getEvents(long begin, long end, TimeZone timeZone, EventDisplayer calendarDisplay);

    public String getName();

    public Color getColor();

    public boolean isVisible();

    /**
     * Ordering value for an event within this source.
     */
    public int getEventOrder(CalendarEvent event);

    /**
     * This constant can be used to sort this {@link CalendarSource} against other {@link CalendarSource}s.
     * Implementations can chose whatever they want.
     */
    public int getSortOrder();
}
