// Stand-in for the maker's Swing tools library (not available): the helpers of FontUtils under the
// names SwingTools' callers use.
package com.selrenix.tools;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JTextField;

public class SwingTools extends GridBagHelper2 {

	public static void fitOnScreen(Window window, Point location, Dimension size, Rectangle screen) {
		positionOnScreen(window, location, size, screen);
	}

	public static void styleField(JTextField field) {
		applyFont(field);
	}
}
