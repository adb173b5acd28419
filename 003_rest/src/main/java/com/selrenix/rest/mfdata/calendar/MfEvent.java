/*
 * A serialisable calendar event with a title, a description, start and end in epoch milliseconds,
 * an all-day flag and its owning MfCalendar. It implements CalendarEvent for display,
 * SearchMatcher for search and Comparable for ordering by start. Colours come from the calendar,
 * and a blocking-times calendar prefixes the title with its contact's name. copy, copyFrom and
 * sameContentAs work on the same group of fields, including the transient holiday flag. Search
 * rates the title first and then the description as a linked item.
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.search.SearchMatcher;
import com.selrenix.rest.search.SearchResult;
import com.selrenix.rest.util.ContactUtils;
import com.selrenix.rest.util.EventFormatter;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.ColorUtils;
import com.selrenix.tools.DateUtils2;

import java.awt.Color;
import java.text.DateFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class MfEvent extends AutoSeriFuzData implements CalendarEvent, SearchMatcher, Comparable<Object>  {
	
	public String title="";
	/**
	 * Each ...FN constant holds the exact name of the field declared just above it.
	 */
	public static final String titleFN = "title"; 
	
	public String descr="";
	public static final String descrFN = "descr"; 
	
	public long start;
	public static final String startFN = "start"; 
	
	public long end; 
	public static final String endFN = "end"; 
	
	public boolean entireDay;
	public static final String entireDayFN = "entireDay"; 
	
	/**
	 * getBackground, and through it getForeground, read the colour from this calendar, so both
	 * need it to be non-null.
	 */
	public MfCalendar calendar;
	public static final String calendarFN = "calendar"; 
	
	public Set<Contact> attendees = new HashSet<Contact>();
	public boolean opaque = true; 
	
	/**
	 * Declared transient, so Java serialization skips it, but copyFrom copies it and sameContentAs
	 * compares it.
	 */
	public transient boolean isWeekdayInHolidayCalendar =false;
	
	/**
	 * The clock is read twice, so end can come a millisecond after start; copy overwrites both
	 * values through copyFrom.
	 */
	public MfEvent(){
		this.start=System.currentTimeMillis();
		this.end=System.currentTimeMillis();
	}

	public MfEvent(String title, long start, long end, boolean entireDay, MfCalendar argCalendar) {
        this.title = title;
		this.descr = "";
        this.start = start;
        this.end = end;
        this.entireDay = entireDay;
        this.calendar = argCalendar;
    }
	
    public MfEvent(String title, String descr, long start, long end, boolean entireDay, MfCalendar argCalendar) {
        this.title = title;
        this.descr = descr;
        this.start = start;
        this.end = end;
        this.entireDay = entireDay;
        this.calendar = argCalendar;
    }
    
    public MfEvent(String title, String descr, String location, long start, long end, boolean entireDay, MfCalendar argCalendar) {
        this.title = title;
        this.descr = descr;
        this.start = start;
        this.end = end;
        this.entireDay = entireDay;
        this.calendar = argCalendar;
    }
    
    /**
     * Starts from the no-argument constructor and then takes every field that copyFrom sets; the
     * calendar object is shared, not cloned.
     */
    public MfEvent copy(){
    	MfEvent ev = new MfEvent();
    	ev.copyFrom(this);
    	return ev;
    }

    /**
     * Null-safe comparison of title, descr, start, end, entireDay and the holiday flag; a null
     * title or description only matches another null.
     */
    public boolean sameContentAs(MfEvent other) {
        if (other == null) {
            return false;
        }
        if ((this.title == null) ? (other.title != null) : !this.title.equals(other.title)) {
            return false;
        }
        if ((this.descr == null) ? (other.descr != null) : !this.descr.equals(other.descr)) {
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

    public void copyFrom(MfEvent otherEvent) {
        title = otherEvent.title;
        descr = otherEvent.descr;
        start = otherEvent.start;
        end = otherEvent.end;
        entireDay = otherEvent.entireDay;
        calendar = otherEvent.calendar;
        isWeekdayInHolidayCalendar = otherEvent.isWeekdayInHolidayCalendar;
    }

    /**
     * The argument is cast to MfEvent, so any other Data type throws ClassCastException; comparing
     * boxed longs avoids the overflow that subtracting two epoch times and narrowing to int could
     * cause.
     */
    public int compareByStart(Data o) {
        return Long.valueOf(this.start).compareTo(((MfEvent) o).start);
    }

    public MfCalendar getMfCalendar() {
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
    
	/**
	 * Returns the start time for the given time zone; all-day events are converted from UTC.
	 */
	@Override
	public long getStartIn(TimeZone tz) {
        if (entireDay) {
			return DateUtils2.convertZone(start, DateUtils2.UTC, tz);
		} else {
			return start;
		}
    }
	
	/**
	 * Returns the end time for the given time zone; all-day events are converted from UTC.
	 */
	@Override
	public long getEndIn(TimeZone tz) {
        if (entireDay) {
			return DateUtils2.convertZone(end, DateUtils2.UTC, tz);
		} else {
			return end;
		}
    }

    @Override
    public boolean isEntireDay() {
        return entireDay;
    }

    @Override
    public String getDisplayTitle() {
    // instanceof is false for null, so only a blocking-times calendar that has a contact changes
    // the text: a display name "Team" and title "Busy" give "Team: Busy".
    if (this.calendar != null && this.calendar instanceof BlockingTimesCalendar ){
			BlockingTimesCalendar blockCal = (BlockingTimesCalendar) calendar;
			if(blockCal.contact != null){
				return ContactUtils.getDisplayName(blockCal.contact)+": "+title;
			}
		} 
        return title;
    }

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDescription() {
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
	public String getLabel() {
		return getId();
	}
	
	@Override
  public String toString() {
      // Short date and time in the default locale, fixed to UTC so the output does not depend on
      // the JVM's zone.
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
      df.setTimeZone(DateUtils2.UTC);
      return "MfEvent{" + "title=" + title + ", descr=" + descr + ", start=" + df.format(start) + ", end=" + df.format(end) + ", entireDay=" + entireDay + '}';
  }

  @Override
  public Color getBackground() {
    return calendar.getColor();
  }

  @Override
  public Color getForeground() {
    // Text colour is the calendar colour shaded by -0.4.
    return ColorUtils.shade(getBackground(),-0.4f);
  }
	

  @Override
	public SearchResult match(String searchString, Document doc) {
		// NO_MATCH is the starting best; an exact title match returns at once, otherwise the
		// description result is turned into its linked-item form and whichever result isBefore the
		// current best is kept.
		SearchResult bestResult = SearchResult.NO_MATCH;
		SearchResult newResult;
		
		newResult = SearchResult.of(title, searchString);
		if ( newResult == SearchResult.EQUALS) return newResult;
		if(newResult.isBefore(bestResult)) bestResult = newResult;
		
		newResult = SearchResult.of(descr, searchString).toLinkedItem();
		if ( newResult == SearchResult.LINKED_ITEM_EQUALS) return newResult;
		if ( newResult.isBefore(bestResult)) bestResult =  newResult;

		return bestResult;
	}
  
	@Override
	public String getSearchText(Document doc){
		return "<html>"+EventFormatter.toHtml(this, false, null)+"</html>";
	}

  @Override
  public boolean isEditable() {
    return true;
  }

  @Override
  public boolean isDraggable() {
    return true;
  }

  /**
   * Delegates to compareByStart, so the argument must be an MfEvent and events sort by ascending
   * start.
   */
  public int compareTo(Object o) {
      return compareByStart((Data) o);
  }

  @Override
  public CalendarSource getCalendar() {
    return getMfCalendar();
  }
}
