// Stand-in for the maker's Swing tools library (not available): a text area that shows a grey hint
// while it is empty and has no focus.
package com.selrenix.tools.gui;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class HintTextArea extends JTextArea {

	private String hint;

	public HintTextArea(String text, int rows, int columns) {
		super(text, rows, columns);
	}

	public void setHint(String hint) {
		this.hint = hint;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (hint != null && getText().isEmpty() && !isFocusOwner()) {
			Insets insets = getInsets();
			g.setColor(UIManager.getColor("TextField.inactiveForeground"));
			g.setFont(getFont());
			g.drawString(hint, insets.left, insets.top + g.getFontMetrics().getAscent());
		}
	}
}
