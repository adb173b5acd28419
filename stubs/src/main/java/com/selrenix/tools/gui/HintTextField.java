// Stand-in for the maker's Swing tools library (not available): PlaceholderTextField under the name
// whose hint setter is setHint.
package com.selrenix.tools.gui;

public class HintTextField extends PlaceholderTextField {

	public HintTextField(int columns) {
		this(null, columns);
	}

	public HintTextField(String text, int columns) {
		super(text, columns);
	}

	public void setHint(String hint) {
		setPlaceholder(hint);
	}
}
