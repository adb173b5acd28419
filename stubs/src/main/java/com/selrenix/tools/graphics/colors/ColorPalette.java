// Stand-in for the maker's Swing tools library (not available): the palette of gui.color.ColorPalette
// under the names its callers here use.
package com.selrenix.tools.graphics.colors;

import java.awt.Color;

public class ColorPalette extends com.selrenix.tools.gui.color.ColorPalette {

	private ColorPalette(int id) {
		super(id);
	}

	public static ColorPalette getShade(int id) {
		return new ColorPalette(id);
	}

	public Color getPrimaryColor() {
		return toColor();
	}

	public Color getAccentColor() {
		return toColor();
	}
}
