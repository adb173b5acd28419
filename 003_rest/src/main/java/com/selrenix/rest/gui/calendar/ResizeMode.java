/*
 * Which edge of an event a resize acts on, or NONE.
 */
package com.selrenix.rest.gui.calendar;

public enum ResizeMode {
	START,
	END,
	NONE,
}
