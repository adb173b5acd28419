/*
 * An event source that never has events: every query returns a new empty set, so a caller may add
 * to it without affecting later calls. It has an empty name, is drawn black and uses no fixed
 * positioning.
 */
package com.selrenix.rest.event;

import com.selrenix.rest.calendar.EventDisplayer;
import com.selrenix.rest.mfdata.calendar.Event;

import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;
import java.util.TimeZone;

public class EmptyEventSource implements EventSource {
    @Override
    public Collection<Event> getEventsBetween(long start, long length, TimeZone timezone, EventDisplayer queryContext) {
	return new HashSet<Event>();
    }
    @Override
    public String getName() { return ""; }
    @Override
    public Color getColor() { return Color.black; }
    @Override
    public boolean hasFixedEventPositioning() { return false; }
    @Override
    public int getFixedPosition(Event event) { return 0; }
    @Override
    public int getFixedPositionsCount() { return 0; }
}
