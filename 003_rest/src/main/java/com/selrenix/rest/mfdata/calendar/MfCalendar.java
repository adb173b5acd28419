/*
 * Stored calendar: a name or message key, a color and a list of events that point back to it.
 * Range queries filter that list with a one-day margin, point queries test containment against
 * zone-adjusted bounds, and copy rebuilds the calendar as the same runtime class with copied
 * events re-linked to the copy.
 */
package com.selrenix.rest.mfdata.calendar;

import com.google.common.base.Strings;
import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.calendar.EventDisplayer;
import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.doccontroller.diff.Excluded;
import com.selrenix.rest.doccontroller.diff.Tracked;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.Colorable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MfCalendar extends AutoSeriFuzData implements CalendarSource, Colorable {

    /**
     * Strings matching the field names name, color and events.
     */
    public static final transient String nameFN = "name";
    public static final transient String colorFN = "color";
    public static final transient String eventsFN = "events";
    public String i18nName = null;
    public String name;
    public Color color = Color.black;

    @Tracked
    @Excluded
    public LinkedList<MfEvent> events = new LinkedList<>();

    //***** Constructors *****
    public MfCalendar() {
    }

    /**
     * Needs an accessible no-arg constructor in the runtime class; if reflection fails, the error
     * is logged, copy stays null and the next line throws NullPointerException. The Color object
     * is shared, which is harmless since Color is immutable.
     */
    public MfCalendar copy() {
        MfCalendar copy = null;
        try {
            copy = getClass().newInstance();
        } catch ( InstantiationException ex ) {
            Logger.getLogger( MfCalendar.class.getName() ).log( Level.SEVERE, null, ex );
        } catch ( IllegalAccessException ex ) {
            Logger.getLogger( MfCalendar.class.getName() ).log( Level.SEVERE, null, ex );
        }
        copy.name = name;
        copy.i18nName = i18nName;
        copy.color = color;
        // Drops any events a subclass constructor may have added, so the copy holds only copies of
        // these events.
        copy.events.clear();

        for ( MfEvent event : events ) {
            MfEvent newEvent = event.copy();
            newEvent.calendar = copy;
            copy.events.add( newEvent );
        }

        return ( copy );
    }

    @Override
    public String getName() {
        // A non-empty name wins; otherwise a non-empty key is translated. When both are empty,
        // name is returned as it is, null or empty.
        if ( Strings.isNullOrEmpty( name ) && !Strings.isNullOrEmpty( i18nName ) ) {
            return ( Messages.get( i18nName ) );
        } else {
            return ( name );
        }
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor( Color color ) {
        this.color = color;
    }

    /**
     * Keeps the passed list itself, so later changes to that list show here.
     */
    public void setEvents( LinkedList<MfEvent> ev ) {
        events = ev;
    }

    public Collection<MfEvent> getEvents() {
        return events;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public Collection<CalendarEvent> getEvents( long begin, long end, TimeZone tzForEntireDays, EventDisplayer calendarDisplay ) {
        List<CalendarEvent> eventsBetween = new ArrayList<CalendarEvent>();
        // Widens the range by 86400000 ms on each side and ignores tzForEntireDays; e.g. an event
        // ending 12 hours before begin still passes because its end plus a day exceeds begin.
        for ( CalendarEvent event : events ) {
            // 86400000 ms = one day
            if ( event.getEnd() + 86400000L > begin && event.getStart() - 86400000L <= end ) {
                // all events that are part of begin - end time
                // plus one day more at the beginning
                // and minus one day more at the end
                eventsBetween.add( event );
            }
        }

        return ( eventsBetween );
    }

    /**
     * Prüft, ob zu diesem Zeitpunkt ein Ereignis des Kalenders liegt.
     * @param zeitpunkt der zu prüfende Zeitpunkt
     * @param tzForEntireDays Zeitzone für ganztägige Ereignisse
     * @return true, wenn ein Ereignis den Zeitpunkt einschließt
     */
    public boolean hasEventAt( long zeitpunkt, TimeZone tzForEntireDays ) {

        // Both bounds are inclusive and come from the zone-adjusted start and end; the first match
        // returns, and an empty list gives false.
        for ( CalendarEvent event : events ) {
            if ( event.getStartIn( tzForEntireDays ) <= zeitpunkt && event.getEndIn( tzForEntireDays ) >= zeitpunkt ) {
                return ( true );
            }
        }
        return ( false );

    }

    /**
     * Plain calendars all sort equally and order their events equally.
     */
    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public int getEventOrder( CalendarEvent event ) {
        return 0;
    }
}
