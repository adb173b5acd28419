// Stand-in for the maker's Swing tools library (not available): the screen helper of ColorUtils under
// the name 002 uses.
package com.selrenix.tools;

public class ScreenUtils extends ColorUtils {
}
