/*
 * Supplies a CalendarColumn with fixed placeholder values: no events for any time span, an empty
 * name, black as the color, and fixed positioning switched off with zero positions.
 */
package com.selrenix.rest.events;

import com.selrenix.rest.mfdata.calendar.Event;

import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * Default Calendar Column.
 */
public class DefaultCalendarColumn implements CalendarColumn
{
    @Override
    public Collection<Event> getEventsBetween(long min, long max, TimeZone zone, final CalendarOptions options)
    {
        // A new empty set is built on each call, so callers can add to it without sharing state.
        return new HashSet<>();
    }

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public Color getColor()
    {
        return Color.black;
    }

    @Override
    public boolean hasFixedEventPositioning()
    {
        return false;
    }

    @Override
    public int getFixedPosition(Event event)
    {
        return 0;
    }

    @Override
    public int getFixedPositionsCount()
    {
        return 0;
    }
}
