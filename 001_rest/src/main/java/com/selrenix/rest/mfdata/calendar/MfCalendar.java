/*
 * Base calendar holding a display name, a colour and a list of events, and answering range and
 * point queries over that list by linear scans. The copy method builds a new instance of the
 * runtime class and gives it attendee-free copies of every event, each re-pointed at the copy.
 * Subclasses such as HolidayCalendar override the range query and reuse the name and colour
 * handling.
 */
package com.selrenix.rest.mfdata.calendar;

import com.google.common.base.Strings;
import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.doccontroller.diff.FieldMarker;
import com.selrenix.rest.doccontroller.diff.RuntimeMarker;
import com.selrenix.rest.events.CalendarColumn;
import com.selrenix.rest.events.CalendarOptions;
import com.selrenix.rest.messages.Messages;
import com.selrenix.rest.mfdata.ItemWithColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MfCalendar extends AutoSeriFuzData implements CalendarColumn, ItemWithColor {

    public static final transient String nameFN = "name";
    public static final transient String colorFN = "color";
    public static final transient String eventsFN = "events";
    
    /**
     * Translation key, used by getName only when name is null or empty.
     */
    public String i18nName = null;
    public String name;
    public Color color = Color.BLACK;
    
    @RuntimeMarker
    @FieldMarker
    public LinkedList<MfEvent> events = new LinkedList<MfEvent>();

    /**
     * Needs an accessible no-arg constructor on the runtime class. If reflection fails, the error
     * is logged, cal stays null and the first assignment below throws NullPointerException. Only
     * name, i18nName, color and events are carried over; any other subclass fields keep their
     * constructor defaults.
     */
    public MfCalendar copyAllWithoutEventAttendees() {
        MfCalendar cal = null;
        try {
            cal = getClass().newInstance();
        } catch (InstantiationException ex) {
            Logger.getLogger(MfCalendar.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(MfCalendar.class.getName()).log(Level.SEVERE, null, ex);
        }
        cal.name = name;
        cal.i18nName = i18nName;
        cal.color = color;
        cal.events.clear();
        for (MfEvent e : events) {
            MfEvent newEvent = e.copyValuesWithoutAttendees();
            newEvent.calendar = cal;
            cal.events.add(newEvent);
        }
        return cal;
    }
    
    @Override
    public String getName() {
        // When both name and i18nName are empty, name is returned as it is, which may be null.
        if (Strings.isNullOrEmpty(name) && !Strings.isNullOrEmpty(i18nName)) {
            return Messages.translate(i18nName);
        } else {
            return name;
        }
    }
    
    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color c) {
        this.color = c;
    }

    /**
     * Replaces the list reference. getEvents also hands out the live list, so changes made through
     * either one affect this calendar.
     */
    public void setEvents(LinkedList<MfEvent> events) {
        this.events = events;
    }

    public Collection<MfEvent> getEvents() {
        return events;
    }

    @Override
    public Collection<Event> getEventsBetween(long start, long end, TimeZone targetZone, CalendarOptions calendarOptions) {
        List<Event> res = new ArrayList<Event>();
        // one day (in ms) of tolerance on both sides
        for (Event e : events) {
            // An event that ends up to a day before start, say 12 hours, still passes because end
            // plus 86400000 exceeds start. targetZone and calendarOptions are not used.
            if (e.getEnd() + 86400000L > start && e.getStart() - 86400000L <= end) {
                res.add(e);
            }
        }
        return res;
    }

    public boolean hasEventAtTime(long time, TimeZone targetZone) {
        for (Event e : events) {
            // Both bounds are inclusive. Entire-day events are compared after their UTC times are
            // shifted into targetZone.
            if (e.getStartIfEntireDay(targetZone) <= time &&
                e.getEndIfEntireDay(targetZone) >= time) {
                return true;
            }
        }
        return false;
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
    
}
