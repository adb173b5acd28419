/*
 * Read-only view of a calendar event: its span in milliseconds, whole-day flag, texts, attendees,
 * colours and owning column. MIN_EVENT_DURATION is 15 * 60 * 1000 = 900000 ms, fifteen minutes.
 * The default method picks its single-day test by the whole-day flag.
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.events.CalendarColumn;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.tools.TimeFormatter;

import java.awt.Color;
import java.util.Set;
import java.util.TimeZone;

public interface Event {

    //------------------- constants

    public static final long MIN_EVENT_DURATION = 15*60*1000;

    //------------------- methods

    public long getStart();
    public long getEnd();

    public long getEndIfEntireDay(TimeZone timeZone);
    public long getStartIfEntireDay(TimeZone timeZone);

    boolean isEntireDay();

    public String getTitleWithContactName();
    public String getTitle();

    public String getDescr();

    Set<Contact> getAttendees();

    public boolean isOpaque();

    public Color getBackground();
    public Color getForeground();

    public CalendarColumn getCalendar();

    public String getLastPossibilityForComparison();

    boolean displayTime();

    boolean isSelectable();

    default boolean startAndEndOnSameDay(TimeZone TZ) {
        // A whole-day event counts only when its end equals exactly the end of day of its start;
        // the time zone argument plays no part here.
        if (isEntireDay()) {
            return TimeFormatter.getEndOfDay(getStart()) == getEnd();
        }
        // Timed events are compared in the caller's time zone, so the same event can give
        // different answers for different zones.
        return TimeFormatter.isSameDay(getStart(), getEnd(), TZ);
    }

}
