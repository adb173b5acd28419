package com.selrenix.rest.util;

import com.selrenix.rest.calendar.entries.CalendarEntry;
import com.selrenix.rest.i18n.Messages;

import java.util.Collection;
import java.util.TimeZone;

/**
 * Helper class for rendering calendarEntry-conflicts as HTML.
 * 
 */
public class ConflictRenderer {

  /**
   * Renders a Collection of CalendarEntries as HTML, one line per entry.
   * 
   * @param conflicts the Collection of all entries that cause the conflict
   * @param tz the TimeZone for date- and time-rendering
   * @return a HTML string with a bold heading and one line per conflict
   */
  public static String renderConflicts(final Collection<? extends CalendarEntry> conflicts,
      final TimeZone tz) {
    // Render the result lines to HTML!
    final StringBuilder sb = new StringBuilder();

    sb.append("<b>" + Messages.get("Konflikte") + ":</b>");
    for (final CalendarEntry conf : conflicts) {
      // Each entry's describe(tz) text is appended unchanged after a <br/>. An empty collection
      // yields only the heading.
      sb.append("<br/>").append(conf.describe(tz));
    }
    return sb.toString();
  }
}
