package com.selrenix.rest.gui.calendar;

import com.selrenix.common.swing.BasePanel;
import com.selrenix.common.swing.calendar.CalendarSupport;
import com.selrenix.rest.gui.calendar.listener.CalendarListener;
import com.selrenix.rest.event.CalendarQueryContext;
import java.util.TimeZone;

public abstract class CalendarPanel extends BasePanel
    implements CalendarListener, com.selrenix.rest.CalendarListener, CalendarSupport, TimeModel, CalendarQueryContext {

  /**
   * Static, so every panel shares one row count; setVisibleRows on any panel changes all.
   */
  protected static int visibleRows = 20;

  private long anchorTime = System.currentTimeMillis();

  /**
   * The span, in minutes, that is shown from the anchor time
   */
  private long spanMinutes = 60 * 24 * 7; // default to a week span
  private long minSpan = 60 * 24; // a day is the smallest span
  private long maxSpan = 60 * 24 * 60; // sixty days

  /**
   * The timezone used to display and interpret time
   */
  private TimeZone timeZone = TimeZone.getDefault();

  public void setTimeZone(TimeZone timeZone) {
    if (this.timeZone.equals(timeZone))
      return;
    this.timeZone = timeZone;
    updateView();
  }

  public int getVisibleRows() {
    return CalendarPanel.visibleRows;
  }

  public void setVisibleRows(int rows) {
    CalendarPanel.visibleRows = rows;
  }

  /**
   * Maximum is applied before minimum, so if minSpan exceeds maxSpan the minimum wins. With the
   * defaults, 100 becomes 1440.
   */
  public void setSpan(long minutes) {
    if (minutes > maxSpan)
      minutes = maxSpan;
    if (minutes < minSpan)
      minutes = minSpan;

    // Despite its name, this is the midpoint of the current span: a week is 10080 minutes, half is
    // 5040, so anchor + 302,400,000 ms. Halving is integer division, so an odd span loses half a
    // minute.
    long endTime = anchorTime + spanMinutes / 2 * 60 * 1000;

    if (spanMinutes != minutes) {
      spanMinutes = minutes;

      // Keep the middle of the old span in the middle of the new span
      moveAnchor(endTime - spanMinutes / 2 * 60 * 1000);

      refresh();
    }
  }

  public void setSpanAndAnchor(long mins, long anchor) {
    if (mins > maxSpan)
      mins = maxSpan;
    if (mins < minSpan)
      mins = minSpan;

    // No refresh when neither span nor anchor changes.
    if (spanMinutes != mins || anchor != anchorTime) {
      spanMinutes = mins;
      moveAnchor(anchor);
      refresh();
    }

  }

  public long getMinSpan() {
    return minSpan;
  }

  public void setMinSpan(long minSpan) {
    this.minSpan = minSpan;
  }

  public long getMaxSpan() {
    return maxSpan;
  }

  public void setMaxSpan(long maxSpan) {
    this.maxSpan = maxSpan;
  }

  public void shiftAnchor(int amount) {
    moveAnchor(getVisibleRowsOffset() + (int) (getDayMillis() * amount * 60.0 * 1000.0));
    notifyChanged();
  }


}
