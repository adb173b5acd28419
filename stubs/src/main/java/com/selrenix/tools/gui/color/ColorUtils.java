// Stand-in for the maker's Swing tools library (not available): the palette of gui.color.ColorPalette
// under the names its callers here use.
package com.selrenix.tools.gui.color;

import java.awt.Color;

public class ColorUtils extends ColorPalette {

	private ColorUtils(int id) {
		super(id);
	}

	public static ColorUtils getColorByIndex(int id) {
		return new ColorUtils(id);
	}

	public Color getPublic() {
		return toColor();
	}
}
