// Stand-in for the maker's GUI library (not available): a table look with rows in alternating
// colours. com.selrenix.base.ui.table.StripedTableUI is this look.
package com.selrenix.GUITools.UIs.Aqua;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;

public class AquaGUITableUI extends BasicTableUI {

	private static final Color STRIPE = new Color(237, 243, 254);

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		table.setShowGrid(false);
	}

	/** Paints every second row's stripe; cells of the default renderers let it show through. */
	@Override
	public void paint(Graphics g, JComponent c) {
		Rectangle clip = g.getClipBounds();
		int rowHeight = table.getRowHeight();
		g.setColor(STRIPE);
		for (int row = clip.y / rowHeight; row * rowHeight < clip.y + clip.height && row < table.getRowCount(); row++) {
			if (row % 2 == 1) {
				Rectangle cell = table.getCellRect(row, 0, true);
				g.fillRect(clip.x, cell.y, clip.width, cell.height);
			}
		}
		super.paint(g, c);
	}
}
