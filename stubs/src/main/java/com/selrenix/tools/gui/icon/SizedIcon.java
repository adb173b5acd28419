// Stand-in for the maker's Swing tools library (not available): a check mark drawn in the graphics'
// colour at a settable size. The ScalableIcons of the swing.icon and graphics.icons packages are this
// icon.
package com.selrenix.tools.gui.icon;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

public class SizedIcon implements Icon {

	private int size = 16;

	public void setHeight(int size) {
		this.size = size;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(Math.max(1f, size / 8f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.drawPolyline(new int[] { x + size / 8, x + 3 * size / 8, x + 7 * size / 8 },
				new int[] { y + size / 2, y + 3 * size / 4, y + size / 4 }, 3);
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
