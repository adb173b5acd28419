// Stand-in for the maker's GUI library (not available): labels in the application's fonts.
package com.selrenix.GUITools.components;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class ComponentFactory {

	private static final Font BASE = UIManager.getFont("Label.font");

	public static final Font buttonFont = BASE.deriveFont(Font.PLAIN, 12f);
	public static final Font titleFont = BASE.deriveFont(Font.BOLD, 14f);
	public static final Font countFont = BASE.deriveFont(Font.PLAIN, 11f);
	public static final Font snippetFont = BASE.deriveFont(Font.PLAIN, 12f);
	public static final Font headerFont = BASE.deriveFont(Font.BOLD, 18f);

	public static JLabel createLabel(String text, Font font) {
		JLabel label = new JLabel(text);
		label.setFont(font);
		return label;
	}

	public static JLabel createLabel(String text, int style, float size) {
		return createLabel(text, BASE.deriveFont(style, size));
	}
}
