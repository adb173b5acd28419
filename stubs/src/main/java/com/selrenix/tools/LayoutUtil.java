// Stand-in for the maker's Swing tools library (not available): the GridBag helper of FontUtils under
// the name LayoutUtil's callers use.
package com.selrenix.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;

public class LayoutUtil extends FontUtils {

	public static void addToPanel(Container container, Component component, int x, int y, int w, int h,
			double weightX, double weightY, int fill, Insets insets, int anchor) {
		addComponent(container, component, x, y, w, h, weightX, weightY, fill, insets, anchor);
	}
}
