// Stand-in for the maker's Swing tools library (not available): a button made from an action. The
// ActionButtons of the swing.button and ui.buttons packages are this button.
package com.selrenix.tools.gui.buttons;

import javax.swing.Action;
import javax.swing.JButton;

public class ActionButton extends JButton {

	public ActionButton(Action action) {
		super(action);
	}
}
