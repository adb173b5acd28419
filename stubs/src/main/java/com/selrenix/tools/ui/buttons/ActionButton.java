// Stand-in for the maker's Swing tools library (not available): gui.buttons.ActionButton under the
// package 002 uses.
package com.selrenix.tools.ui.buttons;

import javax.swing.Action;

public class ActionButton extends com.selrenix.tools.gui.buttons.ActionButton {

	public ActionButton(Action action) {
		super(action);
	}
}
