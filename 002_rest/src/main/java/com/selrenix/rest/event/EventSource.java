/*
 * Contract for a named, coloured provider of calendar events, queried by a start and length in a
 * time zone, that can optionally place each event in a fixed slot index.
 */
package com.selrenix.rest.event;

import com.selrenix.rest.calendar.EventDisplayer;
import com.selrenix.rest.mfdata.calendar.Event;

import java.awt.Color;
import java.util.Collection;
import java.util.TimeZone;

public interface EventSource {
    Collection<Event> getEventsBetween(long start, long length, TimeZone timezone, EventDisplayer queryContext);
    String getName();
    Color getColor();
    boolean hasFixedEventPositioning();
    int getFixedPosition(Event event);
    int getFixedPositionsCount();
}
