// Stand-in for the maker's xtable library (not available): a column of an XTable got another width.
package com.selrenix.xtable.xtable.column;

import java.util.EventObject;

@SuppressWarnings("serial")
public class ColumnWidthEvent extends EventObject {

	private final int column;
	private final int width;

	public ColumnWidthEvent(Object table, int column, int width) {
		super(table);
		this.column = column;
		this.width = width;
	}

	public int getColumn() {
		return column;
	}

	public int getWidth() {
		return width;
	}
}
