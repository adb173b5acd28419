/*
 * Abstract base for conflicts: subclasses supply a color, a priority, a name, a description
 * rendered in a given time zone, and whether the conflict is selectable in a zone.
 */
package com.selrenix.rest.events.conflicts;

import com.selrenix.tools.ui.colors.ColorPalette;

import java.awt.Color;
import java.util.TimeZone;

public abstract class ConflictBase {

	public final static Color COLOR_OVERLAP = ColorPalette.getColor(1400).toColor();
	public final static Color COLOR_EVENT   = ColorPalette.getColor(1700).toAwtColor();
	
	public abstract Color getColor();
	public abstract int getPriority();
	
	public abstract boolean isSelectable(TimeZone zone);
	
	public abstract String getName();
	public abstract String getDescription(TimeZone displayTimeZone);
	
}
