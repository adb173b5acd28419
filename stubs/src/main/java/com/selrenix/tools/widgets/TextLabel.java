// Stand-in for the maker's Swing tools library (not available): gui.SimpleLabel under the name 002
// uses.
package com.selrenix.tools.widgets;

import com.selrenix.tools.gui.SimpleLabel;

public class TextLabel extends SimpleLabel {

	public TextLabel(String text) {
		super(text);
	}
}
