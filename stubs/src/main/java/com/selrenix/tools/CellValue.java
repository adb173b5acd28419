// Stand-in for the maker's tools library (not available): a cell address, row and column in view indices.
package com.selrenix.tools;

public class CellValue {

	private final int row;
	private final int column;

	public CellValue(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}
}
