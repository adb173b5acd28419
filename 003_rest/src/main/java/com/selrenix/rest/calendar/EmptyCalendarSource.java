/*
 * Supplies a calendar source that is hidden and has no events. Every query returns a fixed neutral
 * value: an empty set, an empty name, black, false or zero.
 */
package com.selrenix.rest.calendar;

import com.selrenix.rest.mfdata.calendar.CalendarEvent;

import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;
import java.util.TimeZone;

public class EmptyCalendarSource implements CalendarSource {
    @Override
    public Collection<CalendarEvent> getEvents(long begin, long end, TimeZone timeZone, EventDisplayer calendarDisplay) {
        // A new set is created on each call, so a caller that adds to the result does not change
        // what later calls return.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public Color getColor() {
        return Color.black;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public int getEventOrder(CalendarEvent event) {
        return 0;
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

}
