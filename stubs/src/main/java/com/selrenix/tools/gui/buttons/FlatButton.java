// Stand-in for the maker's Swing tools library (not available): a button with the flat look of
// NoBorderButtonUI.
package com.selrenix.tools.gui.buttons;

import javax.swing.JButton;

public class FlatButton extends JButton {

	public FlatButton() {
		setUI(new NoBorderButtonUI());
	}
}
