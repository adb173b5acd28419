// Stand-in for the maker's Swing tools library (not available): the helpers of FontUtils under the
// names 002 uses.
package com.selrenix.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

public class GridBagHelper2 extends FontUtils {

	public static void add(Container container, GridBagLayout layout, Component component, int x, int y, int w, int h,
			double weightX, double weightY, int fill, Insets insets, int anchor) {
		addComponent(container, layout, component, x, y, w, h, weightX, weightY, fill, insets, anchor);
	}

	public static void add(Container container, Component component, int x, int y, int w, int h, double weightX,
			double weightY, int fill, Insets insets, int anchor) {
		addComponent(container, component, x, y, w, h, weightX, weightY, fill, insets, anchor);
	}

	public static int centerY(int outer, int inner) {
		return getCenteredOffset(outer, inner);
	}

	public static boolean isLeft(MouseEvent e) {
		return isLeftButton(e);
	}

	public static boolean isPopup(MouseEvent e) {
		return isRightButton(e);
	}

	/** Moves the window as far as needed to lie wholly on its screen. */
	public static void placeOnScreen(Window window) {
		positionOnScreen(window, window.getLocation(), window.getSize(), null);
	}

	public static void show(Window window, Point location, Dimension size, Rectangle screen) {
		positionOnScreen(window, location, size, screen);
	}

	public static void styleTextField(JTextField field) {
		applyFont(field);
	}

	public static String truncate(String text, FontMetrics metrics, int width) {
		return abbreviate(text, metrics, width);
	}

	public static Window wrap(Component component) {
		return windowOf(component);
	}
}
