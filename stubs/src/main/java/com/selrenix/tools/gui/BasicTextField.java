// Stand-in for the maker's Swing tools library (not available): the base of the project's guarded
// text fields; a PlaceholderTextField under all three of its names.
package com.selrenix.tools.gui;

public class BasicTextField extends PromptTextField {

	public BasicTextField() {
		super(null, 0);
	}

	public BasicTextField(String text) {
		super(text, 0);
	}

	public BasicTextField(int columns) {
		super(null, columns);
	}
}
