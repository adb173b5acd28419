/*
 * Three anchor choices: start, end, or none.
 */
package com.selrenix.rest.gui.calendar;

public enum Anchor {
    START, END, NONE
}
