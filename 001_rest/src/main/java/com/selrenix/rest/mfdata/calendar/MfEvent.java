/*
 * Calendar event with a title, a description, epoch-millisecond start and end times, an entire-day
 * flag, an owning calendar and attendees. Entire-day events store their bounds as UTC and are
 * shifted into a viewer's zone on demand, while other events are returned unchanged. Events are
 * ordered by start time, copy and compare themselves without attendees, take their colours from
 * the owning calendar, and score search matches on the title before the description.
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.search.Searchable;
import com.selrenix.rest.search.SearchMatch;
import com.selrenix.rest.ui.ClickHandler;
import com.selrenix.rest.ui.ContactNames;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.ImageRotator;
import com.selrenix.tools.TimeFormatter;

import java.awt.Color;
import java.text.DateFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class MfEvent extends AutoSeriFuzData implements Event, Searchable {

    public String title = "";
    public static final String titleFN = "title";
    
    public String descr = "";
    public static final String descrFN = "descr";
    
    public long start;
    public static final String startFN = "start";
    
    public long end;
    public static final String endFN = "end";
    
    /**
     * When true, start and end are read as UTC and converted by getStartIfEntireDay and
     * getEndIfEntireDay.
     */
    public boolean entireDay;
    public static final String entireDayFN = "entireDay";

    /**
     * Drives getBackground and getTitleWithContactName. MfCalendar.copyAllWithoutEventAttendees
     * re-points it to the copied calendar.
     */
    public MfCalendar calendar;
    public static final String calendarFN = "calendar";

	public Set<Contact> attendees = new HashSet<Contact>();
	
    public boolean opaque = true;
    
    /**
     * Marked transient, so Java serialization skips it, but both the copy and the comparison below
     * include it.
     */
    public transient boolean isWeekdayInHolidayCalendar = false;
    
    public MfEvent() {
        // Start and end come from two separate clock reads, so end can be a millisecond later than
        // start.
        start = System.currentTimeMillis();
        end = System.currentTimeMillis();
    }

    public MfEvent(String title, long start, long end, boolean entireDay, MfCalendar calendar) {
        this.title = title;
        this.descr = "";
        this.start = start;
        this.end = end;
        this.entireDay = entireDay;
        this.calendar = calendar;
    }

    public MfEvent(String title, String descr, long start, long end, boolean entireDay, MfCalendar calendar) {
        this.title = title;
        this.descr = descr;
        this.start = start;
        this.end = end;
        this.entireDay = entireDay;
        this.calendar = calendar;
    }
    
    public MfEvent(String title, String descr, String attachment, long start, long end, boolean entireDay, MfCalendar calendar) {
        this.title = title;
        this.descr = descr;
        this.start = start;
        this.end = end;
        this.entireDay = entireDay;
        this.calendar = calendar;
    }
    
    /**
     * The new event starts with its own empty attendee set. opaque is not copied and keeps its
     * default of true.
     */
    public MfEvent copyValuesWithoutAttendees() {
    	MfEvent res = new MfEvent();
    	res.copyAllValuesFrom_withoutAttendees(this);
    	return res;
    }

    /**
     * Compares title, description, times, the entire-day flag and the holiday weekday flag,
     * handling null strings. Calendar, attendees and opaque are ignored.
     */
    public boolean equalsInAllRelevantValues(MfEvent other) {
        if (other == null) {
            return false;
        }
        if ((this.title == null)
                ? (other.title != null)
                : !this.title.equals(other.title)) {
            return false;
        }
        if ((this.descr == null)
                ? (other.descr != null)
                : !this.descr.equals(other.descr)) {
            return false;
        }
        if (this.start != other.start) {
            return false;
        }
        if (this.end != other.end) {
            return false;
        }
        if (this.entireDay != other.entireDay) {
            return false;
        }
        if (this.isWeekdayInHolidayCalendar != other.isWeekdayInHolidayCalendar) {
            return false;
        }
        return true;
    }

    public void copyAllValuesFrom_withoutAttendees(MfEvent other) {
        this.title = other.title;
        this.descr = other.descr;
        this.start = other.start;
        this.end = other.end;
        this.entireDay = other.entireDay;
        this.calendar = other.calendar;
        this.isWeekdayInHolidayCalendar = other.isWeekdayInHolidayCalendar;
    }

    @Override
    public int compareTo(Data o) {
        // Orders by start only, so events that start together compare equal. Any argument that is
        // not an MfEvent throws ClassCastException.
        return Long.valueOf(start).compareTo(Long.valueOf(((MfEvent) o).start));
    }

    @Override
    public MfCalendar getCalendar() {
        return calendar;
    }

    @Override
    public long getStart() {
        return start;
    }

    @Override
    public long getEnd() {
        return end;
    }

    @Override
    public long getStartIfEntireDay(TimeZone targetZone) {
        if (entireDay) {
            return TimeFormatter.convertTimeZone(start, TimeFormatter.UTC, targetZone);
        } else {
            return start;
        }
    }

    @Override
    public long getEndIfEntireDay(TimeZone targetZone) {
        if (entireDay) {
            return TimeFormatter.convertTimeZone(end, TimeFormatter.UTC, targetZone);
        } else {
            return end;
        }
    }

    @Override
    public boolean isEntireDay() {
        return entireDay;
    }

    @Override
    public String getTitleWithContactName() {
    	// Only a BlockingTimesCalendar with a non-null contact gets the contact's display name and
    	// a colon prefixed. The instanceof check already rejects a null calendar.
    	if ((calendar!=null) && (calendar instanceof BlockingTimesCalendar)) {
    		BlockingTimesCalendar btc = (BlockingTimesCalendar)calendar;
    		if (btc.contact!=null) return ContactNames.getDisplayName(btc.contact)+": "+title;
    	}
    	
    	return title;
    }    
    
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescr() {
        return descr;
    }

    @Override
    public boolean isOpaque() {
        return opaque;
    }

	@Override
	public Set<Contact> getAttendees() {
		return attendees;
	}

    @Override
    public String getLastPossibilityForComparison() {
        return this.getId();
    }

    @Override
    public String toString() {
        // Style 3 is DateFormat.SHORT for both date and time. Times are printed in UTC regardless
        // of the entire-day flag.
        DateFormat df = DateFormat.getDateTimeInstance(3, 3);
        df.setTimeZone(TimeFormatter.UTC);
        return "MfEvent{" + "title=" + title + ", descr=" + descr + ", start=" + df.format(start) + ", end=" + df.format(end) + ", entireDay=" + entireDay + '}';
    }

    @Override
    public Color getBackground() {
        // Throws NullPointerException when the event has no calendar, and getForeground inherits
        // this.
        return calendar.getColor();
    }

    @Override
    public Color getForeground() {
        return ImageRotator.shade(this.getBackground(), -.4f);
    }

    @Override
    public SearchMatch search(String searchString, Document document) {
        SearchMatch best = SearchMatch.NO_MATCH;
        // A title that equals the search string returns at once, as does a description at
        // LINKED_ITEM_EQUALS. Otherwise the description result, converted by toLinkedItem,
        // replaces the title result only when isBetterThan reports it better.
        final SearchMatch title = SearchMatch.match(this.title, searchString);
        if (title == SearchMatch.EQUALS) {
            return title;
        }
        if (title.isBetterThan(best)) {
            best = title;
        }
        final SearchMatch descr = SearchMatch.match(this.descr, searchString).toLinkedItem();
        if (descr == SearchMatch.LINKED_ITEM_EQUALS) {
            return descr;
        }
        if (descr.isBetterThan(best)) {
            best = descr;
        }
        return best;
    }

    @Override
    public String getDisplayedNameForSearch(Document document) {
        return "<html>" + ClickHandler.buildDisplayedName(this, false, null) + "</html>";
    }

    @Override
    public boolean displayTime() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
