// Stand-in for the maker's Swing tools library (not available): a text field that shows a grey
// placeholder while it is empty and has no focus. HintTextField, PromptTextField, FormTextField and
// the fields of the swing and widgets packages are this field under other names.
package com.selrenix.tools.gui;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.UIManager;

public class PlaceholderTextField extends JTextField {

	private String placeholder;

	public PlaceholderTextField() {
		this(null, 0);
	}

	public PlaceholderTextField(String text, int columns) {
		super(text, columns);
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (placeholder != null && getText().isEmpty() && !isFocusOwner()) {
			Insets insets = getInsets();
			g.setColor(UIManager.getColor("TextField.inactiveForeground"));
			g.setFont(getFont());
			g.drawString(placeholder, insets.left, insets.top + g.getFontMetrics().getAscent());
		}
	}
}
