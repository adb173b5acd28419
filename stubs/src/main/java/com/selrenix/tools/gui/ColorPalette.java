// Stand-in for the maker's Swing tools library (not available): the grey palette; a level from 0
// (black) to 255 (white). Colors, swing.ColorShades, ui.ColorPalette and graphics.ColorPalette are
// the same palette under other names.
package com.selrenix.tools.gui;

import java.awt.Color;

public class ColorPalette {

	public static Color gray(int level) {
		return new Color(level, level, level);
	}

	public static Color gray(int level, int alpha) {
		return new Color(level, level, level, alpha);
	}

	public static Color shade(int level) {
		return gray(level);
	}

	public static Color getColor(int level) {
		return gray(level);
	}
}
