// Stand-in for the maker's Swing tools library (not available): the palette of gui.color.ColorPalette
// under the names its callers here use.
package com.selrenix.tools.design.colors;

import com.selrenix.tools.gui.color.ColorPalette;

public class Palette extends ColorPalette {

	private Palette(int id) {
		super(id);
	}

	public static Palette getColor(int id) {
		return new Palette(id);
	}
}
