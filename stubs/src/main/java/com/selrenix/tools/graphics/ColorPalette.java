// Stand-in for the maker's Swing tools library (not available): the grey palette of gui.ColorPalette
// under the package 002 uses.
package com.selrenix.tools.graphics;

public class ColorPalette extends com.selrenix.tools.gui.ColorPalette {
}
