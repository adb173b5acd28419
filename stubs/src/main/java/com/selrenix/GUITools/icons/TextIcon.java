// Stand-in for the maker's GUI library (not available): an icon that is a text (e.g. a sign) in a
// font and colour, centred in a square.
package com.selrenix.GUITools.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

public class TextIcon implements Icon {

	private final int size;
	private final Font font;
	private final String text;
	private final Color color;

	public TextIcon(int size, Font font, String text, Color color) {
		this.size = size;
		this.font = font;
		this.text = text;
		this.color = color;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setFont(font);
		g2.setColor(color);
		FontMetrics metrics = g2.getFontMetrics();
		g2.drawString(text, x + (size - metrics.stringWidth(text)) / 2, y + (size - metrics.getHeight()) / 2 + metrics.getAscent());
		g2.dispose();
	}

	@Override
	public int getIconWidth() {
		return size;
	}

	@Override
	public int getIconHeight() {
		return size;
	}
}
