package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.mfdata.calendar.EventHolder;
import com.selrenix.tools.CellValue;
import com.selrenix.xtable.xtable.EResizeType;
import com.selrenix.xtable.xtable.model.RowListener;
import com.selrenix.xtable.xtable.model.RowModel;

import java.util.ArrayList;
import java.util.List;

/**
 * a simple model for use in the calendar table
 *
 */
public abstract class CalTableModel extends RowModel {

	/**
	 * Every layout answer depends on this table's settings; setTable swaps it.
	 */
	private CalTable table;

	private ArrayList<RowListener> listeners = new ArrayList<>();

	/**
	 * create a new model
	 *
	 * @param table
	 */
	public CalTableModel(CalTable table) {
		super();
		this.table = table;
	}

	/**
	 * @return no extra indices
	 */
	public List<Integer> getExtraIndices() {
		// Returns null rather than an empty list; callers must handle null.
		return null;
	}

	/**
	 * @return the number of event collections
	 */
	public abstract int getCollectionCount();

	/**
	 * retursn the number of rows in the given collection (extra rows might be collapsed)
	 *
	 * @param collectionIndex
	 * @return
	 */
	public abstract int getCollectionRowCount(int collectionIndex);

	/**
	 * @param index
	 * @return the collection with the given index
	 */
	public abstract EventHolder getCollection(int index);

	/**
	 * collapsible rows are the calendars and the non-last busy bubble rows in calendars
	 * @param cal
	 * @return
	 */
	public abstract boolean isCollapsibleCalendar(CalendarSource cal);

	/**
	 * @return whether the events of the given calendar are shown in its stripe
	 */
	public abstract boolean isCalendarShown(CalendarSource cal);

	/**
	 * @param argIndex
	 * @return the index of the collection containing the given calendar row/empty row
	 */
	public int getCollectionIndex(int argIndex) {
		// Each collection takes one row per event, plus one trailing empty row when it is not
		// empty. For example, two non-empty collections of 2 and 3 events cover rows 0–2 and 3–6,
		// and row 7 gives -1.
		int rowCountInThisCollection = 0;

		int collCount = getCollectionCount();

		// find the collection containing the given row
		for (int c = 0; c < collCount; c++) {
			EventHolder coll = getCollection(c);

			rowCountInThisCollection += coll.getEvents().size();

			// non-empty rows need an empty row
			if (!coll.isVisible()) {
				rowCountInThisCollection++;
			}

			if (argIndex < rowCountInThisCollection) {
				return c;
			}
		}

		return -1;
	}

	public void setTable(CalTable table) {
		this.table = table;
	}

	public void fireChanged() {
		for (RowListener li : listeners) {
			li.rowsChanged();
		}
	}

	@Override
	public void addRowListener(RowListener li) {
		listeners.add(li);
	}

	public void removeRowListener(RowListener li) {
		listeners.remove(li);
	}

	/**
	 * @return 1 if the header is being shown (for the legend)
	 */
	public int getHeaderRowCount() {
		if (table.getLegendType() == CalTable.LegendType.SEPARATE) {
			return 1;
		}

		return 0;
	}

	/**
	 * @return 1 if the left header is being shown (for showing calendar names)
	 */
	public int getLeftColumnCount() {
		if (table.isShowHeader()) {
			return 1;
		}

		return 0;
	}

	/**
	 * @return the row height of the given row
	 */
	@Override
	public int getRowHeight(int rowIndex) {

		// if we are resizing this row then return the current resize height
		if (table.getResizeType() == EResizeType.ROWS && rowIndex == table.getResizeIndex()) {
			// A negative resize size means no live size yet, so the normal height applies.
			if (table.getResizeSize() >= 0) {
				return table.getResizeSize();
			}
		}

		// is it is the header?
		int row = rowIndex;

		if (table.getLegendType() == CalTable.LegendType.SEPARATE) {
			// header row size
			if (rowIndex == 0) {
				return table.getLegend().getLegendSize();
			}

			row--;
		}

		// From here on, row counts calendars and collections without the legend row.
		int stripeIndex = getCollectionIndex(row);

		if (stripeIndex == -1) {
			// Rows outside every collection default to 20 pixels.
			return 20;
		}

		CalendarSource cal = getCalendar(row);

		EventHolder coll = getCollection(stripeIndex);

		int collectionHeight = getCollectionRowCount(stripeIndex);

		// empty collection: don't draw empty rows at all
		if (coll.isVisible()) {
			// An empty collection gets its whole height as one row.
			return collectionHeight;
		}

		// is this a row other than the last one in the stripe?
		if (cal != null) {
			// Rows mapping to a calendar are 20 pixels. The trailing empty row takes the rest of
			// the collection height: 100 with 3 events leaves 40.
			return 20;
		} else {
			// empty row in the stripe: fill up with the remaining row height
			return collectionHeight - (coll.getEvents().size() * 20);
		}
	}

	public void setRowHeight(int rowIndex, int height) {
	}

	/**
	 * @return the number of rows for the busy table
	 *
	 * this is the number of calendar here
	 */
	public int getTotalRowCount() {
		// Adds one row when the legend is shown separately.
		return getCalendarCount() + (table.getLegendType() == CalTable.LegendType.SEPARATE ? 1 : 0);
	}

	/**
	 * @param index the view index of the row that shows a calendar title
	 * @return the calendar using the given index or null
	 */
	public CalendarSource getCalendar(int index) {
		// Only indices at or past the end give null; negative indices must not be passed.
		if (index >= table.displayedItems.size()) {
			return null;
		}
		return table.displayedItems.get(index);
	}

	/**
	 * @param cal
	 * @return the index of the given calendar or -1
	 */
	public int indexOfCalendar(CalendarSource cal) {
		return table.displayedItems.indexOf(cal);
	}

	/**
	 * @return the number of calendars managed
	 */
	public int getCalendarCount() {
		return table.displayedItems.size();
	}

	/**
	 * @return the number of fixed columns (2 if the header is being shown, 1 otherwise)
	 */
	public int getFixedColumnCount() {
		// one column for each head element
		return table.isShowHeader() ? 2 : 1;
	}

	@Override
	public int getColumnWidth(int colIndex) {
		if (table.isShowHeader()) {
			// one header element: get the fixed size
			if (colIndex == 0) {
				return table.getHeaderSize();
			}

			// the second column takes the remaining width
			return table.getWidth() - table.getHeaderSize() - table.getTableLayout().getSpacing() * 3;
		} else {
			// no header column: take the width of the table minus the spacing
			return table.getWidth() - table.getTableLayout().getSpacing() * 2;
		}
	}

	public void setColumnWidth(int columnIndex, int width) {
	}

	public int getMinRowHeight(int rowIndex) {
		return 1;
	}

	public int getMaxRowHeight(int rowIndex) {
		return Integer.MAX_VALUE;
	}

	public int getMinColumnWidth(int colIndex) {
		return 20;
	}

	public int getMaxColumnWidth(int colIndex) {
		return Integer.MAX_VALUE;
	}

	/**
	 * @return the name of the calendar shown by the given cell coordinates if the first column is shown
	 */
	@Override
	public Object getValueAt(int modelRow, int modelColumn) {
		if (modelColumn == 0 && table.isShowHeader()) {
			CalendarSource cal = getCalendarForRow(modelRow);

			if (cal != null) {
				return cal.getName();
			}
		}

		return null;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}

	/**
	 * @return null
	 */
	public CellValue getCellValue(int modelRow, int modelCol) {
		return null;
	}

	public boolean isEditingEnabled() {
		return false;
	}

	public boolean isCollapsibleRow(int modelRow) {
		if (!table.isShowHeader()) {
			return false;
		}

		// is it is the header?
		int row = modelRow;

		if (table.getLegendType() == CalTable.LegendType.SEPARATE) {
			// header row size
			if (row == 0) {
				return false;
			}

			row--;
		}

		// Rows past the calendars are collapsible; a calendar row is collapsible only while its
		// calendar is visible.
		CalendarSource calendar = getCalendar(row);

		// the row must be visible in order to collapse:
		return (calendar == null || calendar.isVisible());
	}

	public boolean isResizableColumn(int modelCol) {
		return false;
	}

	public boolean isCellSpanning(int modelRow, int modelCol) {
		return false;
	}

	public boolean isExpandable(int modelRow, int modelCol) {

		// only the calendar header rows are oexpandable
		if (table.isShowHeader() && modelCol == 0) {
			return hasCalendarAt(modelRow);
		} else {
			return false;
		}
	}

	/**
	 * @param index the modelRow index to check
	 * @return whether the given row contains a calendar
	 */
	public boolean hasCalendarAt(int index) {

		if (table.getLegendType() == CalTable.LegendType.SEPARATE) {
			// the legend row is not allowed to be expanded!
			if (index == 0) {
				// The legend row is never expandable, and the index is shifted by one before the lookup.
				return false;
			}

			// skip the legend row
			index--;
		}

		CalendarSource cal = getCalendar(index);

		return cal != null;
	}

	/**
	 * @param viewRow
	 * @param viewCol
	 * @return true if the given row is a calendar title row, false otherwise
	 */
	@Override
	public boolean isCalendarTitleCell(int viewRow, int viewCol) {

		// Columns at or below 0 count as the title column.
		if (table.isShowHeader() && viewCol <= 0) {
			return getCalendarForRow(viewRow) != null;
		} else {
			return false;
		}
	}

	/**
	 * @param row the row that should contain a calendar
	 * @return the calendar in that row or null
	 */
	public CalendarSource getCalendarForRow(int row) {

		// Maps a view row to a calendar, skipping the separate legend row.
		if (table.getLegendType() == CalTable.LegendType.SEPARATE) {
			if (row == 0) {
				return null;
			}

			row--;
		}

		return getCalendar(row);
	}
}
