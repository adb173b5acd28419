// Stand-in for the maker's Swing tools library (not available): ui.TextFieldBase, the base of 002's
// focus text field.
package com.selrenix.tools.text;

public class TextFieldBase extends com.selrenix.tools.ui.TextFieldBase {

	public TextFieldBase() {
		super(null, 0, 0);
	}

	public TextFieldBase(String text) {
		super(text, 0, 0);
	}

	public TextFieldBase(int rows, int columns) {
		super(null, rows, columns);
	}
}
