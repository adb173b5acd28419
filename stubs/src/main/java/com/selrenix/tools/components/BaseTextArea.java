// Stand-in for the maker's Swing tools library (not available): gui.BasicTextArea under the name 001
// uses.
package com.selrenix.tools.components;

import com.selrenix.tools.gui.BasicTextArea;

public class BaseTextArea extends BasicTextArea {

	public BaseTextArea() {
	}

	public BaseTextArea(String text) {
		super(text);
	}

	public BaseTextArea(int rows, int columns) {
		super(rows, columns);
	}
}
