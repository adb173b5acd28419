/*
 * Draws the calendar table's title cells: a filled circle in the calendar's color followed by its
 * name, both centered vertically, plus the blank legend header cell over a background image.
 * renderCell turns a view row into a calendar index, subtracting one when a separate legend row
 * occupies row 0, and then asks the model for that calendar. drawHeaderCell rotates the Graphics
 * for horizontal tables and reverses the rotation and translation before returning, because the
 * caller keeps drawing with the same Graphics.
 */
package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.icons.Icons;
import com.selrenix.tools.FontUtils;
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

/**
 * renders one cell in the calendar
 *
 */
public class CalCellRenderer extends CellRenderer {

	private final Insets insets = new Insets(2, 2, 2, 2);

	/**
	 * Plain 10-point variant of the default label font, applied to header cells.
	 */
	public static final Font LEGEND_FONT = new JLabel().getFont().deriveFont(Font.PLAIN, 10);

	/**
	 * create a new CellRenderer
	 */
	public CalCellRenderer() {
		setHorizontalGap(1);
		setVerticalGap(1);
		setGridColor(Color.darkGray);
	}

	public void renderCell(XTable table, Graphics g1, Object argValue, int argViewRow, int argViewCol, int argWidth,
						   int argHeight, boolean isSelected, boolean hasFocus) {
		Graphics2D g2 = (Graphics2D) g1;
		CalTable calTable = (CalTable) table;
		CalTableModel model = calTable.getModel();

		// With the header column hidden there are no title cells, so nothing is drawn.
		if (!calTable.isShowHeader()) {
			return;
		}

		// draw an empty header cell for the legend row
		if (argViewCol == 0 && argViewRow == 0 && calTable.getLegendType() == CalTable.LegendType.SEPARATE) {
			drawHeaderCell(table, (Graphics2D) g1, "", argViewRow, argViewCol, argWidth, argHeight);
		}

		int row = argViewRow;

		if (calTable.getLegendType() == CalTable.LegendType.SEPARATE) {
			// Skip the legend row, so view row 1 shows calendar 0.
			row--;
		}

		int col = argViewCol;

		// draw a calendar row?
		Font font = g1.getFont().deriveFont(11f);
		g1.setFont(font);

		CalendarSource cal = model.getCalendar(row);

		if (cal != null) {
			int circleDiameter = 15;

			Insets insets = new Insets(3, 3, 3, 3);

			g1.setColor(cal.getColor());

			// draw the circle
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Centers the circle vertically: for a 20-pixel row, y = round((20 - 15) / 2f) = 3.
			g2.fillOval(insets.left, Math.round((argHeight - circleDiameter) / 2f), circleDiameter, circleDiameter);

			// draw the title
			String str = cal.getName();

			FontMetrics fm = g1.getFontMetrics();

			// The name starts after the left inset, the circle and the right inset (3 + 15 + 3 =
			// 21 pixels); the baseline is the centered text-box offset plus the ascent.
			g1.drawString(str, insets.left + circleDiameter + insets.right,
					FontUtils.getCenteredOffset(argHeight, fm.getHeight()) + fm.getAscent());
		}
	}

	public void drawHeaderCell(XTable table, Graphics2D g2, Object o, int row, int column, int width, int height) {
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		g2.setColor(Color.black);

		g2.setFont(LEGEND_FONT);
		FontMetrics fm = g2.getFontMetrics();

		String str = (String) o;

		if (((CalTable) table).isHorizontal()) {
			// Moves the origin to the bottom-left and turns a quarter turn counterclockwise, so
			// the image drawn height by width fills the cell and the text runs bottom to top.
			g2.translate(0, height);
			g2.rotate(-Math.PI / 2);
			g2.drawImage(Icons.tableHeaderBackground, 0, 0, height, width, null);
			if (str != null) {
				g2.drawString(str, (height - fm.stringWidth(str)) / 2,
						(width - g2.getFontMetrics().getAscent() - g2.getFontMetrics().getDescent()) / 2
								+ g2.getFontMetrics().getAscent());
			}
			// Undo in reverse order, leaving the Graphics as it was.
			g2.rotate(Math.PI / 2);
			g2.translate(0, -1 * height);
		} else {
			g2.drawImage(Icons.tableHeaderBackground, 0, 0, width, height, null);
			if (str != null) {
				g2.drawString(str, (width - fm.stringWidth(str)) / 2, g2.getFontMetrics().getAscent());
			}
		}
	}

	public void drawDropTarget(XTable table, Graphics2D g1, int dropTargetIndex, Point mousePoint, String text) {
	}

	/**
	 * Always light gray, whatever the constructor passed to setGridColor.
	 */
	@Override
	public Color getGridColor() {
		return Color.lightGray;
	}

	public Color getTextColor() {
		return Color.black;
	}
}
