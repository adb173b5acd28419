// Stand-in for the maker's Swing tools library (not available): a plain label. widgets.TextLabel is
// this label.
package com.selrenix.tools.gui;

import javax.swing.JLabel;

public class SimpleLabel extends JLabel {

	public SimpleLabel(String text) {
		super(text);
	}
}
