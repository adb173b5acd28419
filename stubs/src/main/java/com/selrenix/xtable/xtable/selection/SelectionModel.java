// Stand-in for the maker's xtable library (not available): the selected row of an XTable.
package com.selrenix.xtable.xtable.selection;

public class SelectionModel {

	public enum SelectionMode {
		ROWS
	}

	public enum SelectionRangeMode {
		SINGLE_SELECTION
	}

	private SelectionMode mode = SelectionMode.ROWS;
	private SelectionRangeMode rangeMode = SelectionRangeMode.SINGLE_SELECTION;
	private int selectedRow = -1;

	public void setSelectionMode(SelectionMode mode, SelectionRangeMode rangeMode) {
		this.mode = mode;
		this.rangeMode = rangeMode;
	}

	/** Selects the row of the cell; a single selection replaces the previous one. */
	public void select(int row, int column) {
		selectedRow = row;
	}

	public void clearSelection() {
		selectedRow = -1;
	}

	/** -1 when nothing is selected */
	public int getSelectedRow() {
		return selectedRow;
	}

	public boolean isSelected(int row, int column) {
		return mode == SelectionMode.ROWS && row == selectedRow;
	}
}
