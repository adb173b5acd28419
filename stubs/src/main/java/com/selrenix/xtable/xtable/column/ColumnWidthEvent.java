// Stand-in for the maker's xtable library (not available): a column of an XTable got another width.
package com.selrenix.xtable.xtable.column;

import java.util.EventObject;

@SuppressWarnings("serial")
public class ColumnWidthEvent extends EventObject {
	public ColumnWidthEvent(Object table) {
		super(table);
	}
}
