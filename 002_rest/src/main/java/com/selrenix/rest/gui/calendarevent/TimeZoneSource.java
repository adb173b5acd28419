/*
 * Single-method interface; the event dialog hands an implementation to its edit panel as the
 * panel's time zone source.
 */
package com.selrenix.rest.gui.calendarevent;

import java.util.TimeZone;

// Supplies a TimeZone
public interface TimeZoneSource {

    public TimeZone getTimeZone();
}
