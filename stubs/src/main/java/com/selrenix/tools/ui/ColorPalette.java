// Stand-in for the maker's Swing tools library (not available): the grey palette of gui.ColorPalette
// under the package 001 and 002 use.
package com.selrenix.tools.ui;

public class ColorPalette extends com.selrenix.tools.gui.ColorPalette {
}
