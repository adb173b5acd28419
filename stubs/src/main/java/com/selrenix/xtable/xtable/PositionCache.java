// Stand-in for the maker's xtable library (not available): where the rows and columns of an XTable start,
// in content coordinates (before scrolling), worked out from the model's sizes and the spacing between cells.
package com.selrenix.xtable.xtable;

import com.selrenix.xtable.xtable.model.GridModel;

public class PositionCache {

	int[] rowY = new int[0];
	int[] rowHeight = new int[0];
	int[] columnX = new int[0];
	int[] columnWidth = new int[0];
	int contentWidth;
	int contentHeight;

	/** A row being resized (resizeRow, or -1) gets resizeHeight instead of the model's height. */
	void update(GridModel model, int horizontalSpacing, int verticalSpacing, int resizeRow, int resizeHeight) {
		int rows = model == null ? 0 : model.getTotalRowCount();
		int columns = model == null ? 0 : model.getFixedColumnCount();
		rowY = new int[rows];
		rowHeight = new int[rows];
		columnX = new int[columns];
		columnWidth = new int[columns];
		int y = verticalSpacing;
		for (int r = 0; r < rows; r++) {
			rowY[r] = y;
			rowHeight[r] = Math.max(0, r == resizeRow ? resizeHeight : model.getRowHeight(r));
			y += rowHeight[r] + verticalSpacing;
		}
		int x = horizontalSpacing;
		for (int c = 0; c < columns; c++) {
			columnX[c] = x;
			columnWidth[c] = Math.max(0, model.getColumnWidth(c));
			x += columnWidth[c] + horizontalSpacing;
		}
		contentWidth = x;
		contentHeight = y;
	}

	int getRowY(int row) {
		if (row < rowY.length) {
			return row < 0 ? 0 : rowY[row];
		}
		return contentHeight;
	}

	int getColumnX(int column) {
		if (column < columnX.length) {
			return column < 0 ? 0 : columnX[column];
		}
		return contentWidth;
	}

	int getRowHeight(int row) {
		return row >= 0 && row < rowHeight.length ? rowHeight[row] : 0;
	}

	int getColumnWidth(int column) {
		return column >= 0 && column < columnWidth.length ? columnWidth[column] : 0;
	}

	/** The row whose cells or following gap hold the content y, or -1. */
	int rowAt(int y) {
		for (int r = rowY.length - 1; r >= 0; r--) {
			if (y >= rowY[r]) {
				return y < contentHeight ? r : -1;
			}
		}
		return -1;
	}

	int columnAt(int x) {
		for (int c = columnX.length - 1; c >= 0; c--) {
			if (x >= columnX[c]) {
				return x < contentWidth ? c : -1;
			}
		}
		return -1;
	}
}
