/*
 * Groups calendar sources and presents them as one: range queries merge every member's events, the
 * name joins member names, and color and visibility follow the first member.
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.calendar.EventDisplayer;
import com.selrenix.rest.data.AutoSeriFuzData;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public class MfCalendarCollection extends AutoSeriFuzData implements EventHolder {

    public ArrayList<CalendarSource> calendars = new ArrayList<>();

    //***** Constructors *****
    public MfCalendarCollection() {
    }

    public MfCalendarCollection( CalendarSource firstCalendarToAdd ) {
        calendars.add( firstCalendarToAdd );
    }

    @Override
    public List<CalendarSource> getEvents() {
        return calendars;
    }

    @Override
    public Collection<CalendarEvent> getEvents( long begin, long end, TimeZone tzForEntireDays, EventDisplayer calendarDisplay ) {
        // The HashSet drops events that are equal under their equals/hashCode and loses their
        // order.
        HashSet<CalendarEvent> events = new HashSet<>();
        for ( CalendarSource cal : calendars ) {
            events.addAll( cal.getEvents( begin, end, tzForEntireDays, calendarDisplay ) );
        }
        return events;
    }

    @Override
    public String getName() {
        StringBuilder sb = new StringBuilder();
        for ( CalendarSource cal : calendars ) {
            sb.append( cal.getName() ).append( ", " );
        }
        String s = sb.toString();
        // Strips the last separator, e.g. "A, B, " becomes "A, B"; an empty collection gives an
        // empty string.
        if ( s.endsWith( ", " ) ) {
            s = s.substring( 0, s.length() - 2 );
        }

        return ( s );
    }

    @Override
    public Color getColor() {
        // Throws IndexOutOfBoundsException when the collection is empty; isVisible checks for that
        // case first.
        return calendars.get( 0 ).getColor();
    }

    @Override
    public int getEventOrder( CalendarEvent event ) {
        // Asks the event's own calendar, whether or not it is a member.
        return event.getCalendar().getEventOrder( event );
    }

    @Override
    public boolean isVisible() {
        return ( !calendars.isEmpty() && calendars.get( 0 ).isVisible() );
    }

    @Override
    public int getSortOrder() {
        // Starts at 0, so the result is the largest positive member order or 0, e.g. -2, 3, 1
        // gives 3.
        int maxCount = 0;
        for ( CalendarSource cal : calendars ) {
            if ( cal.getSortOrder() > maxCount ) {
                maxCount = cal.getSortOrder();
            }
        }
        return maxCount;
    }

}
