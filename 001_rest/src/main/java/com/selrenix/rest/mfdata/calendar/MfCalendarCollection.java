/*
 * Groups several calendar columns so they can be shown as one. Range queries and the
 * fixed-position count merge over every member, while the colour and the fixed-positioning flag
 * come from the first member alone.
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.events.CalendarColumn;
import com.selrenix.rest.events.CalendarOptions;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class MfCalendarCollection extends AutoSeriFuzData implements CalendarCollection {
        
    public ArrayList<CalendarColumn> calendars = new ArrayList<CalendarColumn>();

    public MfCalendarCollection() {
    }

    public MfCalendarCollection(CalendarColumn calendar) {
        calendars.add(calendar);
    }
    
    @Override
    public List<CalendarColumn> getCalendars() {
        return calendars;
    }
    
    @Override
    public Collection<Event> getEventsBetween(long start, long end, TimeZone targetZone, CalendarOptions calendarOptions) {
        // Results are merged into a HashSet, so events the set treats as equal appear once and
        // member order is lost.
        Set<Event> res = new HashSet<Event>();
        for (CalendarColumn calendar : calendars) {
            res.addAll(calendar.getEventsBetween(start, end, targetZone, calendarOptions));
        }
        return res;
    }

    @Override
    public String getName() {
        StringBuilder res = new StringBuilder();
        for (CalendarColumn calendarColumn : calendars) {
            res.append(calendarColumn.getName());
            res.append(", ");
        }
        String result = res.toString();
        // Strips the separator left after the last name. An empty collection yields an empty
        // string.
        if (result.endsWith(", ")) {
            result = result.substring(0, result.length() - 2);
        }
        return result;
    }

    @Override
    public Color getColor() {
        // Throws IndexOutOfBoundsException when no calendar has been added.
        return calendars.get(0).getColor();
    }

    @Override
    public int getFixedPosition(Event e) {
        // Asks the event's own calendar, which need not be a member of this collection.
        return e.getCalendar().getFixedPosition(e);
    }

    @Override
    public boolean hasFixedEventPositioning() {
        return !calendars.isEmpty() && calendars.get(0).hasFixedEventPositioning();
    }

    @Override
    public int getFixedPositionsCount() {
        // Takes the maximum over members and gives 0 when there are none; counts of 3, 5 and 2
        // give 5.
        int res = 0;
        for (CalendarColumn calendarColumn : calendars) {
            if (calendarColumn.getFixedPositionsCount() > res) {
                res = calendarColumn.getFixedPositionsCount();
            }
        }
        return res;
    }

}
