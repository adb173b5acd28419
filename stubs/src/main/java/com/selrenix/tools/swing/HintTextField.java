// Stand-in for the maker's Swing tools library (not available): gui.HintTextField under the package
// 002 uses.
package com.selrenix.tools.swing;

public class HintTextField extends com.selrenix.tools.gui.HintTextField {

	public HintTextField(int columns) {
		super(columns);
	}
}
