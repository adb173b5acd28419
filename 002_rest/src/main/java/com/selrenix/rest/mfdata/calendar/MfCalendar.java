/*
 * Holds a named, colored calendar and its list of events, and answers range and point-in-time
 * queries over them. The name falls back to a localized key when unset. Copying produces a
 * calendar of the same runtime class whose event copies omit attendees and point back to the new
 * calendar. The calendar never uses fixed event positions.
 */
package com.selrenix.rest.mfdata.calendar;

import com.google.common.base.Strings;
import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.doccontroller.collectionupdate.Aggregate;
import com.selrenix.rest.doccontroller.collectionupdate.Persistent;
import com.selrenix.rest.event.CalendarQueryContext;
import com.selrenix.rest.event.EventSource;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.ItemWithColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MfCalendar
        extends AutoSeriFuzData
        implements EventSource, ItemWithColor
{
  /**
   * Field-name constants matching the public fields below.
   */
  public static final transient String nameFN = "name";
  public static final transient String colorFN = "color";
  public static final transient String eventsFN = "events";

  /**
   * Localization key of the name, used when no name is set.
   */
  public String i18nName = null;
  /*
   * Either name or i18nName should be used.
   */
  public String name;
  public Color color = Color.black;

  @Persistent
  @Aggregate
  public LinkedList<MfEvent> events = new LinkedList<>();

  public MfCalendar()
  {
  }

  public MfCalendar copyAllWithoutEventAttendees()
  {
    MfCalendar result = null;
    try
    {
      // Reflection creates the runtime class, so a subclass is copied as itself; this needs an
      // accessible no-argument constructor.
      result = this.getClass().newInstance();
    }
    catch (InstantiationException ex)
    {
      Logger.getLogger(MfCalendar.class.getName()).log(Level.SEVERE, null, ex);
    }
    catch (IllegalAccessException ex)
    {
      Logger.getLogger(MfCalendar.class.getName()).log(Level.SEVERE, null, ex);
    }
    result.name = this.name;
    result.i18nName = this.i18nName;
    result.color = this.color;
    // Empties the new instance's default list so it contains only the copies added below.
    result.events.clear();
    for (MfEvent event : events)
    {
      MfEvent eventCopy = event.copyValuesWithoutAttendees();
      // Rebinds each copy to the new calendar so the copies do not refer back to the source
      // calendar.
      eventCopy.calendar = result;
      result.events.add(eventCopy);
    }

    return result;
  }

  @Override
  public String getName()
  {
    // A non-empty name always wins; i18nName is localized only when name is null or empty,
    // otherwise name is returned even if null.
    if (Strings.isNullOrEmpty(name) && !Strings.isNullOrEmpty(i18nName))
      return Messages.localize(i18nName);
    return name;
  }

  @Override
  public Color getColor()
  {
    return color;
  }

  @Override
  public void setColor(Color color)
  {
    this.color = color;
  }

  public void setEvents(LinkedList<MfEvent> events)
  {
    // Stores the caller's list itself, so later changes to that list show up here.
    this.events = events;
  }

  public Collection<MfEvent> getEvents()
  {
    return events;
  }

  /**
   * Returns the events in the given range, widened by one day on each side.
   */
  @Override
  public Collection<Event> getEventsBetween(long from, long to, TimeZone timeZone, CalendarQueryContext queryContext)
  {
    List<Event> result = new ArrayList<>();
    for (Event event : events)
    {
      // Bounds are widened by one day (86400000 ms): with from = 100000000, an event ending at
      // 20000000 gives 106400000 > from and is included.
      if (event.getEnd() + 86400000L > from && event.getStart() - 86400000L <= to)
      {
        result.add(event);
      }
    }
    return result;
  }

  public boolean hasEventAtTime(long l, TimeZone timeZone)
  {
    for (Event event : events)
    {
      // Both ends are inclusive and use the entire-day adjusted bounds in the given time zone.
      if (event.getStartIfEntireDay(timeZone) <= l && event.getEndIfEntireDay(timeZone) >= l)
        return true;
    }
    return false;
  }

  @Override
  public boolean hasFixedEventPositioning()
  {
    // With this false, the count and position methods below just return 0.
    return false;
  }

  @Override
  public int getFixedPositionsCount()
  {
    return 0;
  }

  @Override
  public int getFixedPosition(Event event)
  {
    return 0;
  }

}
