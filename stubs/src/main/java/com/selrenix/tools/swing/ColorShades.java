// Stand-in for the maker's Swing tools library (not available): the grey palette of gui.ColorPalette.
package com.selrenix.tools.swing;

import com.selrenix.tools.gui.ColorPalette;

public class ColorShades extends ColorPalette {
}
