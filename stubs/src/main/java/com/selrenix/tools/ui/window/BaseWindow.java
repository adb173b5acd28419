// Stand-in for the maker's Swing tools library (not available): gui.dialogs.BaseDialog under the name
// 001 uses.
package com.selrenix.tools.ui.window;

import javax.swing.JFrame;

import com.selrenix.tools.gui.dialogs.BaseDialog;

public class BaseWindow extends BaseDialog {

	public BaseWindow(JFrame owner) {
		super(owner);
	}
}
