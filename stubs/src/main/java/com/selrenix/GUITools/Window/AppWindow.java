// Stand-in for the maker's GUI library (not available): a window of the application beside its owner
// window. com.selrenix.ui.frames.ThemedFrame is this window.
package com.selrenix.GUITools.Window;

import java.awt.Window;

import javax.swing.JDialog;

public class AppWindow extends JDialog {

	public AppWindow(Window owner) {
		super(owner);
	}
}
