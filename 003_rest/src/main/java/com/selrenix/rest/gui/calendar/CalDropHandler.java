package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.xtable.xtable.XTable;
import com.selrenix.xtable.xtable.dnd.DropHandler;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

public class CalDropHandler implements DropHandler {

	/**
	 * @return true (we accept dropping on a row since we want to be able to drop dates onto rows)
	 */
	public boolean acceptDropTarget(XTable table, int targetIndex, Point mousePointInComponent) {
		return true;
	}

	/**
	 * dragging rows is allowed when the calendars are shown vertically
	 */
	public boolean isDropAllowed(XTable xtable, int orientation, int sourceIndex, Point mousePointInComponent) {
		CalTable table = ((CalTable) xtable);

		// A horizontal table accepts only vertical drags, and only of a row holding a calendar.
		// With a separate legend row the index is first shifted by one, and a resulting row below 0 is
		// rejected.
		if (table.isHorizontal() && orientation == SwingConstants.VERTICAL) {
			int row = sourceIndex;

			if (table.getLegendType() == CalTable.LegendType.SEPARATE) {
				row--;
			}

			if (row >= 0) {
				CalendarSource cal = table.getModel().getCalendar(row);

				return (cal != null);
			} else {
				return false;
			}
		} else {
			// A vertical table accepts only horizontal drags, without checking the row.
			return !table.isHorizontal() && orientation == SwingConstants.HORIZONTAL;
		}
	}

	/**
	 * moves the given row to the new location
	 */
	public boolean drop(XTable xtable, int targetIndex, Point mousePointInComponent) {
		CalTable table = ((CalTable) xtable);

		int srcIndex = table.getSelectedRow();

		// Both indices skip the separate legend row, so fireCalendarMoved receives calendar
		// positions.
		if (table.getLegendType() == CalTable.LegendType.SEPARATE) {
			srcIndex--;
			targetIndex--;
		}

		table.fireCalendarMoved(srcIndex, targetIndex);

		return true;
	}

	/**
	 * returns the currently selected row only
	 */
	public List<Integer> getSelectedIndices(XTable table) {
		// Only single-row drags: the list always holds exactly the selected row.
		ArrayList<Integer> al = new ArrayList<>();
		al.add(table.getSelectedRow());
		return al;
	}
}
