// Stand-in for the maker's Swing tools library (not available): the grey palette of ColorPalette.
package com.selrenix.tools.gui;

public class Colors extends ColorPalette {
}
