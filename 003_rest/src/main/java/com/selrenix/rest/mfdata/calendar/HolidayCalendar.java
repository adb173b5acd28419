/*
 * Calendar whose events are generated holidays rather than stored ones. Each range query first has
 * HolidayCalendars generate every not-yet-seen year the range touches, using the shared options.
 * It appends those events to a sorted cache and returns the slice of the cache overlapping the
 * range. The year set and the cache only grow.
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.calendar.EventDisplayer;
import com.selrenix.rest.calendar.holiday.HolidayCalendars;
import com.selrenix.tools.DateUtils2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

public class HolidayCalendar extends MfCalendar {

    public HolidayCalendarOptions options;
    public transient Set<Integer> cachedAlreadyAskedYears = new TreeSet<Integer>();
    public transient List<MfEvent> cachedEvents = new ArrayList<MfEvent>();

    public HolidayCalendar() {
        color = new Color( 255, 204, 0 );
    }

    @Override
    public Collection<CalendarEvent> getEvents( long begin, long end, TimeZone tzForEntireDays, EventDisplayer calendarDisplay ) {
        Calendar cal = DateUtils2.toCalendar( begin, tzForEntireDays );
        // Stepping back one year lets the do-while start at begin's own year; e.g. begin
        // 2023-06-01, end 2024-03-01 loads 2023, then 2024, then stops since 2024-06-01 is past
        // end.
        cal.add( Calendar.YEAR, -1 );
        // load and cache the holidays of every year touched by the range
        do {
            cal.add( Calendar.YEAR, 1 );
            int year = cal.get( Calendar.YEAR );
            if ( !cachedAlreadyAskedYears.contains( year ) ) {
                // Overwrites the shared options' year range; the values remain set after the call.
                options.start = year;
                options.end = year;
                LinkedList<MfEvent> evs = HolidayCalendars.createCalendar( options ).events;
                for ( MfEvent event : evs ) {
                    event.calendar = this;
                }
                cachedEvents.addAll( evs );
                // Resorting after each append keeps the whole cache ordered for the scan below.
                Collections.sort( cachedEvents );
                cachedAlreadyAskedYears.add( year );
            }

        } while ( cal.getTimeInMillis() < end );

        if ( cachedEvents.isEmpty() ) {
            return ( (Collection) ( cachedEvents ) );
        }
        // start becomes the first event ending at or after begin, ende the first such event
        // starting after end; if none ends at or after begin, start stays -1 and the result is the
        // empty range at size.
        int start = -1;
        int ende = cachedEvents.size();
        for ( int i = 0; i < cachedEvents.size(); i++ ) {
            MfEvent ev = cachedEvents.get( i );
            if ( ev.getEnd() >= begin ) {
                if ( start == -1 ) {
                    start = i;
                }
                if ( ev.getStart() > end ) {
                    ende = i;
                    break;
                }
            }

        }
        // Returns a view backed by the cache, not a copy.
        return ( (Collection) ( cachedEvents.subList( start == -1 ? ende : start, ende ) ) );
    }

    @Override
    public String getName() {
        return super.getName();
    }

    @Override
    public Color getColor() {
        return super.getColor();
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public int getEventOrder( CalendarEvent event ) {
        return 0;
    }

    @Override
    public int getSortOrder() {
        return 0;
    }
}
