package com.selrenix.xtable.xtable;

import static org.junit.Assert.assertEquals;

import com.selrenix.xtable.xtable.highlight.ActiveCellHighlighter;
import com.selrenix.xtable.xtable.highlight.SelectionHighlighter;
import com.selrenix.xtable.xtable.interaction.XTableSelectionHandler;
import com.selrenix.xtable.xtable.model.RowListener;
import com.selrenix.xtable.xtable.model.RowModel;
import com.selrenix.xtable.xtable.render.CellRenderer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class XTableTest {

	/** A header row of 30 px over rows of 20, 25 and 20 px; a title column of 50 px and one filling the rest. */
	private final RowModel model = new RowModel() {
		private final int[] heights = { 30, 20, 25, 20 };

		public void addRowListener(RowListener listener) {
		}

		public int getTotalRowCount() {
			return heights.length;
		}

		public int getFixedColumnCount() {
			return 2;
		}

		public int getRowHeight(int row) {
			return heights[row];
		}

		public int getColumnWidth(int column) {
			return column == 0 ? 50 : table.getWidth() - 50 - 3;
		}

		public Object getValueAt(int row, int column) {
			return row == 0 ? "head" : column == 0 ? "row " + row : null;
		}

		public int getHeaderRowCount() {
			return 1;
		}

		public int getLeftColumnCount() {
			return 1;
		}
	};

	private final XTable table = new XTable();

	@Test
	public void laysOutPaintsSelectsAndScrollsRows() {
		List<String> painted = new ArrayList<>();
		table.setupTable(model, new CellRenderer() {
			@Override
			public void renderCell(XTable t, Graphics g, Object value, int row, int col, int w, int h, boolean sel, boolean foc) {
				painted.add(row + "," + col + "=" + value + " " + w + "x" + h + (sel ? " selected" : ""));
			}

			@Override
			public void drawHeaderCell(XTable t, Graphics2D g, Object value, int row, int col, int w, int h) {
				painted.add("header " + row + "," + col + "=" + value);
			}
		}, null, new SelectionHighlighter(model), new ActiveCellHighlighter(model));
		table.setInteractionHandler(new XTableSelectionHandler());
		table.setSize(300, 80);

		assertEquals(new Rectangle(1, 1, 50, 30), table.getCellRect(0, 0));
		assertEquals(new Rectangle(52, 53, 247, 25), table.getCellRect(2, 1));
		assertEquals(new Point(52, 32), table.getGridOrigin());
		assertEquals(100, table.getContentHeight());

		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 60, 1, false, MouseEvent.BUTTON1));
		assertEquals(2, table.getSelectedRow());

		table.paint(new BufferedImage(300, 80, BufferedImage.TYPE_INT_ARGB).createGraphics());
		assertEquals(List.of("1,1=null 247x20", "2,1=null 247x25 selected", "3,1=null 247x20", "header 0,0=head",
				"header 0,1=head", "1,0=row 1 50x20", "2,0=row 2 50x25 selected", "3,0=row 3 50x20"), painted);

		// the header row stays, the others scroll, at most until the last row is at the bottom
		table.setScrollPosition(new Point(0, 50));
		assertEquals(new Point(0, 20), table.getScrollPosition());
		assertEquals(1, table.getCellRect(0, 0).y);
		assertEquals(12, table.getCellRect(1, 0).y);
		assertEquals(3, table.rowAtPoint(new Point(10, 70)));
	}
}
