/*
 * Abstract base for entries shown in a calendar. Each subclass supplies a weight, a label, a
 * color, and a time-zone-dependent overlap check and description. The two shared colors are taken
 * from fixed palette entries once, when the class loads.
 */
package com.selrenix.rest.calendar.entries;

import com.selrenix.tools.gui.color.ColorPalette;

import java.awt.Color;
import java.util.TimeZone;

abstract public class CalendarEntry
{

    public static final Color defaultColor = ColorPalette.byId( 1400 ).primary();
    public static final Color contactColor = ColorPalette.byId( 1700 ).secondary();

    /**
     * @return the weight of this entry
     */
    public abstract int getWeight();

    public abstract String getLabel();

    public abstract Color getColor();

    public abstract boolean overlaps( TimeZone tz );

    public abstract String describe( TimeZone tz );
}
