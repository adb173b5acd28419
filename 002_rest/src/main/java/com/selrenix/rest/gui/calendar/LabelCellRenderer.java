/*
 * Paints the cells of a CalendarPanel table. Each cell shows the calendar source that the panel's
 * event layout assigns to its column, as a filled circle in the source's color followed by the
 * source's name. In SEPARATE background mode the first column is reserved, so column indices shift
 * left by one, and the top-left cell gets a header background through drawLabel. drawLabel rotates
 * the graphics for horizontal panels and restores the transform afterwards.
 */
package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.icons.Icons;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.xtable.xtable.XTable;
import com.selrenix.xtable.xtable.render.CellRenderer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JLabel;

public class LabelCellRenderer extends CellRenderer {

	private final Insets margin = new Insets(2, 2, 2, 2);

	/**
	 * A shared 10-point plain font derived from the default label font, used by drawLabel for
	 * header text.
	 */
	public static final Font labelFont = new JLabel().getFont().deriveFont(Font.PLAIN, 10f);

	public LabelCellRenderer() {
		setHorizontalGap(1);
		setVerticalGap(1);
		setGridColor(Color.darkGray);
	}

	public void renderCell(final XTable basePanel, final Graphics graphics, final Object value, final int column, final int row, final int width, final int height, final boolean selected, final boolean hasFocus) {
		final Graphics2D g2 = (Graphics2D) graphics;
		final CalendarPanel panel = (CalendarPanel) basePanel;
		final EventLayout layout = panel.getEventLayout();
		// A disabled display paints nothing, not even the header cell.
		if (!panel.isDisplayEnabled())
			return;
		// The header gets empty text, so only the background image shows.
		if (row == 0 && column == 0) {
			if (panel.getBackgroundMode() == CalendarPanel.BackgroundMode.SEPARATE) {
				drawLabel(basePanel, (Graphics2D) graphics, "", column, row, width, height);
			}
		}
		final int x;
		int y;
		// the first column holds the header cell when the background is separate
		if (panel.getBackgroundMode() == CalendarPanel.BackgroundMode.SEPARATE)
			x = column - 1;
		else
			x = column;
		y = row;

		graphics.setFont(graphics.getFont().deriveFont(11f));

		// The source depends on the column alone, so every row of a column repeats it.
		final CalendarSource eventSource = layout.getEvent(x);
		if (eventSource != null) {
			final int circleSize = 15;
			final Insets inset = new Insets(3, 3, 3, 3);
			graphics.setColor(eventSource.getColor());
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The circle is centered vertically: with height 25 its top is at (25 - 15) / 2 = 5.
			g2.fillOval(inset.left, Math.round(
					(height - circleSize) / 2f), circleSize, circleSize);

			final String label = eventSource.getName();

			final FontMetrics fmet = graphics.getFontMetrics();
			// The text starts after the circle and both insets, at x = 3 + 15 + 3 = 21; its
			// baseline is the centered font box plus the ascent.
			graphics.drawString(label,
					inset.left + circleSize + inset.right,
					GridBagHelper2.centerY(height, fmet.getHeight())
							+ fmet.getAscent());
		}

	}

	public void drawLabel(final XTable basePanel, final Graphics2D g2, final Object value, final int column, final int row, final int width, final int height) {
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		g2.setColor(Color.black);
		g2.setFont(labelFont);
		final FontMetrics fontMetrics = g2.getFontMetrics();
		final String s = (String) value;

		if (((CalendarPanel) basePanel).isHorizontal()) {
			// width and height are swapped because the graphics are rotated to paint vertically
			g2.translate(0, height);
			g2.rotate(-Math.PI / 2);
			g2.drawImage(Icons.tableHeaderBackground, 0, 0, height, width, null);
			if (s != null) {
				g2.drawString(s, (height - fontMetrics.stringWidth(s)) / 2,
						(width - g2.getFontMetrics().getAscent() - g2.getFontMetrics().getDescent()) / 2
								+ g2.getFontMetrics().getAscent());
			}

			// Undo the rotation and then the translation, in reverse order, so later painting on
			// g2 uses the unchanged transform.
			g2.rotate(Math.PI / 2);
			g2.translate(0, -height);
		} else {
			g2.drawImage(Icons.tableHeaderBackground, 0, 0, width, height, null);
			if (s != null) {
				g2.drawString(s, (width - fontMetrics.stringWidth(s)) / 2,
						g2.getFontMetrics().getAscent());
			}
		}

	}

	public void drawDropTarget(final XTable basePanel, final Graphics2D g2, final int drawIndex, final Point upperLeft, final String text) {
	}

	@Override
	public Color getGridColor() {
		return Color.lightGray;
	}

	public Color getTextColor() {
		return Color.black;
	}

}
