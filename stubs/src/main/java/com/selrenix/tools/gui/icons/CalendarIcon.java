// Stand-in for the maker's Swing tools library (not available): the ColorIcon of a calendar's colour.
package com.selrenix.tools.gui.icons;

import java.awt.Color;

public class CalendarIcon extends ColorIcon {

	public CalendarIcon(Color color) {
		this(color, false, 12, 12);
	}

	public CalendarIcon(Color color, boolean outlined, int width, int height) {
		super(color, outlined, width, height);
	}
}
