// Stand-in for the maker's Swing tools library (not available): an icon that is a dot of one colour
// (a ring when outlined). CalendarIcon and the ColorIcons of the swing packages are this icon.
package com.selrenix.tools.gui.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

public class ColorIcon implements Icon {

	private Color color;
	private final boolean outlined;
	private final int width;
	private final int height;

	public ColorIcon(int width, int height) {
		this(Color.GRAY, false, width, height);
	}

	public ColorIcon(Color color, boolean outlined, int width, int height) {
		this.color = color;
		this.outlined = outlined;
		this.width = width;
		this.height = height;
	}

	public ColorIcon setColor(Color color) {
		this.color = color;
		return this;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		if (outlined) {
			g2.drawOval(x, y, width - 1, height - 1);
		} else {
			g2.fillOval(x, y, width - 1, height - 1);
			g2.setColor(color.darker());
			g2.drawOval(x, y, width - 1, height - 1);
		}
		g2.dispose();
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}
}
