// Stand-in for the maker's Swing tools library (not available): the palette of gui.color.ColorPalette
// under the names its callers here use.
package com.selrenix.tools.swing.color;

import java.awt.Color;

import com.selrenix.tools.gui.color.ColorPalette;

public class ColorShade extends ColorPalette {

	private ColorShade(int id) {
		super(id);
	}

	public static ColorShade of(int id) {
		return new ColorShade(id);
	}

	public Color success() {
		return toColor();
	}

	public Color error() {
		return toColor();
	}
}
