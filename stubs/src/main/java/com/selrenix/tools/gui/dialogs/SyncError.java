// Stand-in for the maker's Swing tools library (not available): BaseDialog under the name 002 uses.
package com.selrenix.tools.gui.dialogs;

import javax.swing.JFrame;

public class SyncError extends BaseDialog {

	public SyncError(JFrame owner) {
		super(owner);
	}
}
