/*
 * Declares an empty interface with no methods or constants.
 */
package com.selrenix.rest.calendar;

public interface CalendarMarker {

}
