// Stand-in for the maker's Swing tools library (not available): window.WindowStyler under the name
// 002 uses.
package com.selrenix.tools.ui;

import java.awt.Window;

import com.selrenix.tools.window.WindowStyler;

public class WindowSupport {

	public static void install(Window window, boolean small) {
		WindowStyler.apply(window, small);
	}
}
