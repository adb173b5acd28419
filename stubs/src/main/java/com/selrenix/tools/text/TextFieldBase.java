// Stand-in for the maker's tool library (not available): the base of the program's text fields.
package com.selrenix.tools.text;

import javax.swing.JTextField;

public class TextFieldBase extends JTextField {

	public TextFieldBase() {
	}

	public TextFieldBase(String text) {
		super(text);
	}

	/** align is a horizontal alignment of JTextField (LEFT, CENTER, RIGHT, LEADING, TRAILING). */
	public TextFieldBase(int columns, int align) {
		super(columns);
		setHorizontalAlignment(align);
	}
}
