// Stand-in for the maker's Swing tools library (not available): gui.buttons.ActionButton under the
// package 001 uses.
package com.selrenix.tools.swing.button;

import javax.swing.Action;

public class ActionButton extends com.selrenix.tools.gui.buttons.ActionButton {

	public ActionButton(Action action) {
		super(action);
	}
}
