// Stand-in for the maker's xtable library (not available): the model an XTable is set up with.
package com.selrenix.xtable.xtable.model;

public abstract class RowModel implements GridModel {

	/** The model tells its listeners (the table among them) about changes. */
	public abstract void addRowListener(RowListener listener);

	/** Rows at the top that stay in place while the table scrolls. */
	public int getHeaderRowCount() {
		return 0;
	}

	/** Columns at the left that hold the row titles and stay in place while the table scrolls sideways. */
	public int getLeftColumnCount() {
		return 0;
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/** Whether the cell shows the title of its row. */
	public boolean isCalendarTitleCell(int row, int column) {
		return false;
	}

	/** Called when the user has dragged a row to a new height. */
	public void setRowHeight(int row, int height) {
	}
}
