/*
 * Declares an empty public class with no fields or methods.
 */
package com.selrenix.rest.gui;

public class GuiMarker {
}
