// Stand-in for the maker's Swing tools library (not available): the base of the project's edit
// panels.
package com.selrenix.tools.gui;

import javax.swing.JPanel;

public class BasePanel extends JPanel {

	/** Ends the editing in the panel: the keyboard focus leaves its fields for the panel itself. */
	public void onDeactivate() {
		setFocusable(true);
		requestFocusInWindow();
	}
}
