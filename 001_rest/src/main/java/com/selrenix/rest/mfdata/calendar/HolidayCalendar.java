/*
 * Serves holiday events by fetching them from EventFetcher one calendar year at a time and caching
 * them in a list kept sorted by start. getEventsBetween fetches each year its range touches that
 * is not yet in the asked-years set, stamps the fetched events with this calendar, and then
 * returns a slice of the cache. The options field must be set before the first query, and each
 * fetch overwrites its year range.
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.events.CalendarOptions;
import com.selrenix.rest.events.fetch.EventFetcher;
import com.selrenix.tools.TimeFormatter;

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

    /**
     * A year is recorded even when it returned no events, so no year is fetched twice.
     */
    public transient Set<Integer>     cachedAlreadyAskedYears = new TreeSet<Integer>();  
    public transient List<MfEvent>    cachedEvents = new ArrayList<MfEvent>();

    {
        // Runs after the MfCalendar field initializer and replaces its black default.
        color = new Color(0xFF, 0xCC, 0);
    }
    
    public HolidayCalendarOptions options;   
    
    public HolidayCalendar() {
    }

    @Override
    public boolean hasFixedEventPositioning() {
        return false;
    }
    
    @Override
    public int getFixedPositionsCount() {
        return 0;
    }
    
    @Override
    public int getFixedPosition(Event e) {
        return 0;
    }
    
    /**
     * Returns the holiday events overlapping the given range, fetching and caching whole years as needed.
     */
    @Override
    public Collection<Event> getEventsBetween(long start, long end, TimeZone targetZone, CalendarOptions calendarOptions) {
        Calendar cal = TimeFormatter.toCalendar(start, targetZone);
        // Stepping back one year lets the loop visit the start year first. A start in March 2020
        // with an end in February 2022 fetches 2020, 2021 and 2022.
        cal.add(Calendar.YEAR, -1);
        do {
            cal.add(Calendar.YEAR, 1);
            int year = cal.get(Calendar.YEAR);
            if (!cachedAlreadyAskedYears.contains(year)) {
                options.start = year;
                options.end = year;
                LinkedList<MfEvent> res = EventFetcher.fetch(options).events;
                for (MfEvent mfEvent : res) {
                    mfEvent.calendar = this;
                }
                cachedEvents.addAll(res);
                // Re-sorting after each merge keeps the start order that the index scan below
                // depends on.
                Collections.sort(cachedEvents);
                cachedAlreadyAskedYears.add(year);
            }
        } while(cal.getTimeInMillis() < end);
        
        if (cachedEvents.isEmpty()) {
            return (Collection) cachedEvents;
        } else {
            // firstIdx is the first event that ends at or after start, and lastIdx is the first
            // such event that starts after end. Events on 1 Jan, 5 Apr and 25 Dec with an April
            // query give 1 and 2. The result is a view of the cache, and it is empty when nothing
            // ends after start.
            int firstIdx = -1;
            int lastIdx = cachedEvents.size();
            for(int idx = 0; idx < cachedEvents.size(); idx++) {
                MfEvent evt = cachedEvents.get(idx);
                if (evt.getEnd() >= start) {
                    if (firstIdx == -1) {
                        firstIdx = idx;
                    }
                    if (evt.getStart() > end) {
                        lastIdx = idx;
                        break;
                    }
                }
            }
            return (Collection) cachedEvents.subList(firstIdx == -1 ? lastIdx : firstIdx, lastIdx);
        }
    }

    @Override
    public String getName() {
        return super.getName();
    }
    
    @Override
    public Color getColor() {
        return super.getColor();
    }    
    
}
