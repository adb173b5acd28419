/*
 * Supplies the time zone that EventDialog gives its inspector at construction.
 */
package com.selrenix.rest.gui.calendar.dialog;

import java.util.TimeZone;

public interface TimeZoneSource {
    public TimeZone getTimeZone();
}
