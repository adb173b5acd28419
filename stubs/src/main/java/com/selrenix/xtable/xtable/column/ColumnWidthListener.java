// Stand-in for the maker's xtable library (not available): told when a column of an XTable gets another width.
package com.selrenix.xtable.xtable.column;

public interface ColumnWidthListener {

	void columnWidthChanged(ColumnWidthEvent event);

	void columnWidthChanging(ColumnWidthEvent event);
}
