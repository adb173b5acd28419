// Stand-in for the maker's xtable library (not available): paints the cells of an XTable; by default their values as text.
package com.selrenix.xtable.xtable.render;

import com.selrenix.xtable.xtable.XTable;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

public class CellRenderer {

	private Color gridColor = Color.lightGray;
	private int horizontalGap;
	private int verticalGap;

	/**
	 * The graphics are translated to the cell's inner area (the cell less the gaps), which is width x height.
	 */
	public void renderCell(XTable table, Graphics g, Object value, int viewRow, int viewCol, int width, int height,
			boolean isSelected, boolean hasFocus) {
		if (value == null) {
			return;
		}
		FontMetrics fm = g.getFontMetrics();
		g.setColor(table.getForeground());
		g.drawString(String.valueOf(value), 2, (height - fm.getHeight()) / 2 + fm.getAscent());
	}

	/** Paints a cell of a header row: its value centred. */
	public void drawHeaderCell(XTable table, Graphics2D g, Object value, int row, int column, int width, int height) {
		if (value == null) {
			return;
		}
		FontMetrics fm = g.getFontMetrics();
		String text = String.valueOf(value);
		g.setColor(table.getForeground());
		g.drawString(text, (width - fm.stringWidth(text)) / 2, (height - fm.getHeight()) / 2 + fm.getAscent());
	}

	/** Marks where a dragged row would be dropped: a line along the top of the target row. */
	public void drawDropTarget(XTable table, Graphics2D g, int dropTargetIndex, Point mousePoint, String text) {
		g.setColor(getGridColor().darker());
		g.fillRect(0, table.getStripeStartY(dropTargetIndex) - 1, table.getWidth(), 2);
	}

	public Color getGridColor() {
		return gridColor;
	}

	public void setGridColor(Color color) {
		gridColor = color;
	}

	public int getHorizontalGap() {
		return horizontalGap;
	}

	public void setHorizontalGap(int gap) {
		horizontalGap = gap;
	}

	public int getVerticalGap() {
		return verticalGap;
	}

	public void setVerticalGap(int gap) {
		verticalGap = gap;
	}
}
