// Stand-in for the maker's Swing tools library (not available): the helpers of FontUtils under the
// names 001 uses.
package com.selrenix.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Insets;

public class Colors extends FontUtils {

	public static void addGrid(Container container, Component component, int x, int y, int w, int h, double weightX,
			double weightY, int fill, Insets insets, int anchor) {
		addComponent(container, component, x, y, w, h, weightX, weightY, fill, insets, anchor);
	}

	public static String ellipsize(String text, FontMetrics metrics, int width) {
		return abbreviate(text, metrics, width);
	}

	public static String fitText(String text, FontMetrics metrics, int width) {
		return abbreviate(text, metrics, width);
	}
}
