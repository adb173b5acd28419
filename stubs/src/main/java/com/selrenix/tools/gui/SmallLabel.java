// Stand-in for the maker's Swing tools library (not available): a label in a smaller font. The small
// labels of the swing package are this label.
package com.selrenix.tools.gui;

import javax.swing.JLabel;

public class SmallLabel extends JLabel {

	public SmallLabel() {
		this(null);
	}

	public SmallLabel(String text) {
		super(text);
		setFont(getFont().deriveFont(getFont().getSize2D() - 2));
	}
}
