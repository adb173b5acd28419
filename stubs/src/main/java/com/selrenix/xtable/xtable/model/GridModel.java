// Stand-in for the maker's xtable library (not available): the cells an XTable shows, their count and sizes.
package com.selrenix.xtable.xtable.model;

public interface GridModel {

	int getTotalRowCount();

	/** The number of columns; the table does not scroll them away, it fits them to its width. */
	int getFixedColumnCount();

	int getRowHeight(int row);

	int getColumnWidth(int column);

	Object getValueAt(int row, int column);
}
