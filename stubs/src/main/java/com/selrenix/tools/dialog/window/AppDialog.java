// Stand-in for the maker's Swing tools library (not available): gui.popup.PopupDialog under the names
// 002 uses.
package com.selrenix.tools.dialog.window;

import java.awt.Component;
import java.awt.Rectangle;

import com.selrenix.tools.gui.popup.PopupDialog;

public class AppDialog extends PopupDialog {

	/** Whether the content was changed since the dialog was opened. */
	protected boolean modified;

	public AppDialog(Component invoker) {
		super(invoker);
	}

	public void position(Rectangle target, int gap, Rectangle screen) {
		showAt(target, gap, screen);
	}
}
