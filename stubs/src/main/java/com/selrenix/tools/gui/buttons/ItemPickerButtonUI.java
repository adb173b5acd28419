// Stand-in for the maker's Swing tools library (not available): the flat button look of
// NoBorderButtonUI for the entries of an item picker; a marked entry shows a check mark at its right.
package com.selrenix.tools.gui.buttons;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class ItemPickerButtonUI extends NoBorderButtonUI {

	private boolean marked;

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		super.paint(g, c);
		if (marked) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(c.getForeground());
			int h = c.getHeight(), x = c.getWidth() - h;
			g2.drawPolyline(new int[] { x + h / 4, x + h / 2 - 1, x + 3 * h / 4 }, new int[] { h / 2, 3 * h / 4 - 1, h / 4 }, 3);
			g2.dispose();
		}
	}
}
