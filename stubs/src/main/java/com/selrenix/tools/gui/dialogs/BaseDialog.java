// Stand-in for the maker's Swing tools library (not available): the base of the project's document
// windows, a window owned by the application's frame. SyncError and ui.window.BaseWindow are this
// window.
package com.selrenix.tools.gui.dialogs;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class BaseDialog extends JDialog {

	public BaseDialog(JFrame owner) {
		super(owner);
	}
}
