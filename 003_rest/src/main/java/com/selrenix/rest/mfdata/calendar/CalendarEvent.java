package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.tools.DateUtils2;

import java.awt.Color;
import java.util.Set;
import java.util.TimeZone;

public interface CalendarEvent {

    /**
     * 15 × 60 × 1000 = 900,000 ms.
     */
    public static final long QUARTER_HOUR_MILLIS = 15 * 60 * 1000;

    public long getStart();

    public long getEnd();

    /**
     * Get the end time in the timeZone of the view.
     */
    public long getEndIn(TimeZone tz);

    /**
     * Get the start time in the timeZone of the view.
     */
    public long getStartIn(TimeZone tz);

    public boolean isEntireDay();

    /**
     * Gets the title to be displayed on the calendar.
     */
    public String getDisplayTitle();

    /**
     * Gets the title of this event.
     */
    public String getTitle();
    public String getDescription();
    public Set<Contact> getAttendees();
    public boolean isOpaque();
    public Color getBackground();
    public Color getForeground();
    
    public CalendarSource getCalendar();
    
    public String getLabel();
    
    public boolean isEditable();
    
    public boolean isDraggable();

	default public Set<Contact> getContacts() {
		return getAttendees();
	}

	/**
	 * Events hold no recurrence, cancel or privacy flag and no colour of their own.
	 */
	default public boolean isRecurring() {
		return false;
	}

	default public boolean isCancelled() {
		return false;
	}

	default public boolean isPrivate() {
		return false;
	}

	default public Color getCustomColor() {
		return null;
	}

	/**
	 * Events hold no location either. Named getLocation2, as EventBubble's getLocation() is its Point.
	 */
	default public String getLocation2() {
		return "";
	}
    
	/**
	 * For all-day events, true only when the end equals DateUtils2.endOfDay of the start, and tz
	 * is not used. For other events, start and end must fall on the same day in tz.
	 */
	default public boolean spansSingleDay(TimeZone tz){
		if(this.isEntireDay()){
			return DateUtils2.endOfDay(getStart()) == this.getEnd();
		} else {
			return DateUtils2.isSameDay(getStart(), this.getEnd(), tz);
		}
	}
}
