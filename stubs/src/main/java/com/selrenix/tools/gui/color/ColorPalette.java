// Stand-in for the maker's Swing tools library (not available): the application's palette of named
// colours, by id: 400 green (accepted, success), 500 red (error, warning), 1400 orange (default
// calendar, overlap, urgent), 1700 blue (contacts, events); other ids give grey. Each entry answers
// its colour. The palettes of the gui.colors, graphics.colors, swing.color, ui.color, ui.colors and
// design.colors packages and gui.color.ColorUtils are this palette under other names.
package com.selrenix.tools.gui.color;

import java.awt.Color;

public class ColorPalette {

	private final Color color;

	protected ColorPalette(int id) {
		color = colorOf(id);
	}

	public static Color colorOf(int id) {
		switch (id) {
		case 400:
			return new Color(76, 175, 80);
		case 500:
			return new Color(229, 57, 53);
		case 1400:
			return new Color(251, 140, 0);
		case 1700:
			return new Color(30, 136, 229);
		default:
			return Color.GRAY;
		}
	}

	public static ColorPalette byId(int id) {
		return new ColorPalette(id);
	}

	public static ColorPalette getShade(int id) {
		return byId(id);
	}

	public static ColorPalette shade(int id) {
		return byId(id);
	}

	public Color toColor() {
		return color;
	}

	public Color primary() {
		return color;
	}

	public Color secondary() {
		return color;
	}

	public Color getOkColor() {
		return color;
	}

	public Color getErrorColor() {
		return color;
	}

	public Color getColor() {
		return color;
	}

	public Color getAccent() {
		return color;
	}

	public Color getHighlight() {
		return color;
	}
}
