// Stand-in for the maker's xtable library (not available): frames the focused cell while the table has the focus.
package com.selrenix.xtable.xtable.highlight;

import com.selrenix.tools.CellValue;
import com.selrenix.xtable.xtable.XTable;
import com.selrenix.xtable.xtable.model.RowModel;

import java.awt.Color;
import java.awt.Graphics2D;

public class ActiveCellHighlighter {

	private final RowModel model;

	public ActiveCellHighlighter(RowModel model) {
		this.model = model;
	}

	/** The graphics are translated to the cell, which is width x height. Header rows take no focus. */
	public void paint(XTable table, Graphics2D g, int row, int column, int width, int height) {
		CellValue focused = table.getFocusedCell();
		if (focused == null || !table.isFocusOwner() || focused.getRow() != row || focused.getColumn() != column
				|| row < model.getHeaderRowCount()) {
			return;
		}
		g.setColor(Color.darkGray);
		g.drawRect(0, 0, width - 1, height - 1);
	}
}
