/*
 * Get/set pair for an AWT color; MfCalendar implements it over a public field.
 */
package com.selrenix.rest.mfdata;

import java.awt.Color;

public interface Colorable {

    public void setColor( Color color );
    public Color getColor();
}
