/*
 * Callback that receives the begin and end values of a changed time range.
 */
package com.selrenix.rest.gui.calendar.listener;

public interface TimeRangeListener {
    void rangeChanged(long begin, long end);
}
