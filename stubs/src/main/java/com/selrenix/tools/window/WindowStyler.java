// Stand-in for the maker's Swing tools library (not available): the platform's window decoration; a
// small title bar is asked for by the "Window.style" property of the root pane, which the look and
// feel of the platform reads.
package com.selrenix.tools.window;

import java.awt.Window;

import javax.swing.RootPaneContainer;

public class WindowStyler {

	public static void apply(Window window, boolean small) {
		if (window instanceof RootPaneContainer) {
			((RootPaneContainer) window).getRootPane().putClientProperty("Window.style", small ? "small" : null);
		}
	}
}
