package com.selrenix.rest.events;

import com.selrenix.rest.mfdata.calendar.Event;

import java.awt.Color;
import java.util.Collection;
import java.util.TimeZone;

/**
 * A column in a calendar.
 */
public interface CalendarColumn
{
    /**
     * Retrieves the Events for the column in the time span between min and max.
     *
     * @param min The start of the time span.
     * @param max The end of the time span.
     * @param options Customizes the appearance of calendar events
     * @return A list of events.
     */
    Collection<Event> getEventsBetween(long min, long max, TimeZone zone, final CalendarOptions options);

    String getName();

    /**
     * The Column Color.
     *
     * @return A column color.
     */
    Color getColor();

    /**
     * DefaultCalendarColumn returns false here and 0 from both fixed-position methods.
     */
    boolean hasFixedEventPositioning();

    int getFixedPosition(Event event);

    int getFixedPositionsCount();
}
