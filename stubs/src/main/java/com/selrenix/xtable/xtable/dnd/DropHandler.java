// Stand-in for the maker's xtable library (not available): decides where a row dragged in an XTable may go.
package com.selrenix.xtable.xtable.dnd;

import com.selrenix.xtable.xtable.XTable;

import java.awt.Point;

public interface DropHandler {

	/** Whether the row at targetIndex takes the drop. */
	boolean acceptDropTarget(XTable table, int targetIndex, Point mousePointInComponent);

	/** Whether the row at sourceIndex may be dragged along orientation (SwingConstants.VERTICAL/HORIZONTAL). */
	boolean isDropAllowed(XTable table, int orientation, int sourceIndex, Point mousePointInComponent);

	/** Drops the selected row at targetIndex. */
	boolean drop(XTable table, int targetIndex, Point mousePointInComponent);
}
