// Stand-in for the maker's Swing tools library (not available): gui.BasicTextField under the name 001
// uses.
package com.selrenix.tools.components;

import com.selrenix.tools.gui.BasicTextField;

public class BaseTextField extends BasicTextField {

	public BaseTextField() {
	}

	public BaseTextField(String text) {
		super(text);
	}

	public BaseTextField(int columns) {
		super(columns);
	}
}
