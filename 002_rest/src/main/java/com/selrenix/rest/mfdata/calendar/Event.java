package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.event.EventSource;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.tools.DateUtils2;

import java.awt.Color;
import java.util.Set;
import java.util.TimeZone;

public interface Event
{
  /**
   * The value is in milliseconds: 900000 ms is 15 minutes.
   */
  public static final long MIN_EVENT_DURATION = 900000L;

  long getStart();

  long getEnd();

  /**
   * End of the event, adjusted for entire day events in the given time zone.
   *
   * @param timZone
   */
  long getEndIfEntireDay(TimeZone timZone);

  long getStartIfEntireDay(TimeZone timZone);

  boolean isEntireDay();

  /**
   * Title of the event together with the contact name, e.g. for list views.
   *
   * @return E.g. "Birthday of John Smith".
   */
  String getTitleWithContactName();

  /**
   * A generic name for the event.
   *
   * @return E.g. "Birthday"
   */
  String getTitle();

  String getDescr();

  public Set<Contact> getAttendees();

  public boolean isOpaque();

  public Color getBackground();

  public Color getForeground();

  /**
   * @return The calendar to which a (new) event should be added.
   */
  public EventSource getCalendar();

  public String getLastPossibilityForComparison();

  /**
   * @return Whether the event time should be displayed.
   */
  boolean displayTime();

  /**
   * @return Whether the event can be clicked on in the calendar.
   */
  boolean isSelectable();

  /**
   * For entire-day events, the end must equal DateUtils2.getDayEnd(start) exactly. That call takes
   * no time zone, so timeZone affects only timed events.
   */
  default boolean startAndEndOnSameDay(TimeZone timeZone)
  {
    if(isEntireDay()) return DateUtils2.getDayEnd(getStart()) == getEnd();
    else return DateUtils2.sameDay(getStart(), getEnd(), timeZone);
  }

}
