// Stand-in for the maker's Swing tools library (not available): the base of the project's guarded
// text areas; a HintTextArea.
package com.selrenix.tools.gui;

public class BasicTextArea extends HintTextArea {

	public BasicTextArea() {
		super(null, 0, 0);
	}

	public BasicTextArea(String text) {
		super(text, 0, 0);
	}

	public BasicTextArea(int rows, int columns) {
		super(null, rows, columns);
	}
}
