// Stand-in for the maker's Swing tools library (not available): a small grey label for descriptions.
package com.selrenix.tools.swing;

import java.awt.Color;

import com.selrenix.tools.gui.SmallLabel;

public class DescriptionLabel extends SmallLabel {

	public DescriptionLabel(String text) {
		super(text);
		setForeground(Color.GRAY);
	}
}
