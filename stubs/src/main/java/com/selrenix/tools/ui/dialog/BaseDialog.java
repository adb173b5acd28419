// Stand-in for the maker's Swing tools library (not available): gui.popup.PopupDialog under the name
// 001 uses.
package com.selrenix.tools.ui.dialog;

import java.awt.Component;

import com.selrenix.tools.gui.popup.PopupDialog;

public class BaseDialog extends PopupDialog {

	public BaseDialog(Component invoker) {
		super(invoker);
	}
}
