// Stand-in for the maker's Swing tools library (not available): the GridBag helper of FontUtils under
// the name GuiUtils' callers use.
package com.selrenix.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;

public class GuiUtils extends FontUtils {

	public static void addGridBagComponent(Container container, Component component, int x, int y, int w, int h,
			double weightX, double weightY, int fill, Insets insets, int anchor) {
		addComponent(container, component, x, y, w, h, weightX, weightY, fill, insets, anchor);
	}
}
