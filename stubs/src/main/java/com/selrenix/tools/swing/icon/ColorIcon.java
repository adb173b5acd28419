// Stand-in for the maker's Swing tools library (not available): gui.icons.ColorIcon under the package
// 002 uses.
package com.selrenix.tools.swing.icon;

import java.awt.Color;

public class ColorIcon extends com.selrenix.tools.gui.icons.ColorIcon {

	public ColorIcon(Color color, boolean outlined, int width, int height) {
		super(color, outlined, width, height);
	}
}
