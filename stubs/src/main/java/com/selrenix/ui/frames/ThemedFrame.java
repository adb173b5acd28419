// Stand-in for the maker's GUI library (not available): com.selrenix.GUITools.Window.AppWindow under
// the name 002 uses.
package com.selrenix.ui.frames;

import java.awt.Window;

import com.selrenix.GUITools.Window.AppWindow;

public class ThemedFrame extends AppWindow {

	public ThemedFrame(Window owner) {
		super(owner);
	}
}
