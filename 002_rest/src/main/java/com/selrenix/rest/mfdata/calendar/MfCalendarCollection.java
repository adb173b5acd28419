/*
 * Combines several event sources into one, querying each and merging their answers. The name joins
 * the member names, the color comes from the first member, and fixed positioning is delegated to
 * the first member or to each event's own calendar.
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.event.CalendarQueryContext;
import com.selrenix.rest.event.EventSource;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public class MfCalendarCollection
        extends AutoSeriFuzData
        implements CalendarCollection
{

  /**
   * Returned as-is by getCalendars, so callers edit this list directly.
   */
  public ArrayList<EventSource> calendars = new ArrayList<>();

  public MfCalendarCollection()
  {
  }

  public MfCalendarCollection(EventSource calendar)
  {
    this.calendars.add(calendar);
  }

  @Override
  public List<EventSource> getCalendars()
  {
    return calendars;
  }

  @Override
  public Collection<Event> getEventsBetween(long from, long to, TimeZone timeZone, CalendarQueryContext queryContext)
  {
    // A set keeps an event returned by more than one calendar only once, as decided by its equals
    // and hashCode.
    HashSet<Event> events = new HashSet<>();
    for (EventSource calendar : calendars)
    {
      events.addAll(calendar.getEventsBetween(from, to, timeZone, queryContext));
    }
    return events;
  }

  @Override
  public String getName()
  {
    StringBuilder sb = new StringBuilder();
    for (EventSource calendar : calendars)
    {
      sb.append(calendar.getName());
      sb.append(", ");
    }
    String descr = sb.toString();
    // Drops the trailing separator, e.g. "Work, Home, " becomes "Work, Home"; an empty list gives
    // "".
    if (descr.endsWith(", "))
    {
      descr = descr.substring(0, descr.length() - 2);
    }
    return descr;
  }

  @Override
  public Color getColor()
  {
    // Needs at least one calendar, as the CalendarCollection contract promises; get(0) on an empty
    // list throws.
    return calendars.get(0).getColor();
  }

  @Override
  public int getFixedPosition(Event event)
  {
    // Asks the event's own calendar, which need not be one of this collection's members.
    EventSource c = event.getCalendar();
    return c.getFixedPosition(event);
  }

  @Override
  public boolean hasFixedEventPositioning()
  {
    // Only the first calendar decides; an empty collection reports false.
    return !calendars.isEmpty() && calendars.get(0).hasFixedEventPositioning();
  }

  @Override
  public int getFixedPositionsCount()
  {
    // Maximum over members, e.g. counts 0, 3 and 2 give 3; an empty collection gives 0.
    int count = 0;
    for (EventSource eventSource : calendars)
    {
      if (eventSource.getFixedPositionsCount() > count)
      {
        count = eventSource.getFixedPositionsCount();
      }
    }
    return count;
  }

}
