// Stand-in for the maker's Swing tools library (not available): gui.HintTextArea under the names 002
// uses; text.TextFieldBase is this area.
package com.selrenix.tools.ui;

import com.selrenix.tools.gui.HintTextArea;

public class TextFieldBase extends HintTextArea {

	public TextFieldBase(String text, int rows, int columns) {
		super(text, rows, columns);
	}

	public void installDocument(String hint) {
		setHint(hint);
	}
}
