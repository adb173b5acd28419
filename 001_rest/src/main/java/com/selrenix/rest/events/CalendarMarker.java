/*
 * Empty marker interface; it declares no members for implementers to provide.
 */
package com.selrenix.rest.events;

public interface CalendarMarker
{
}
