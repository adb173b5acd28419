// Stand-in for the maker's xtable library (not available): changes of a RowModel.
package com.selrenix.xtable.xtable.model;

public interface RowListener {

	void cellChanged(int row, int column);

	void rowsInserted(int firstRow, int lastRow);

	void rowsRemoved(int firstRow, int lastRow);

	void rowsChanged(int firstRow, int lastRow);

	void rowsMoved(int firstRow, int lastRow);

	void modelChanged();

	/** All rows changed. */
	default void rowsChanged() {
		modelChanged();
	}
}
