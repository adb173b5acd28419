// Stand-in for the maker's Swing tools library (not available): a view whose rows can be selected by
// index, telling its listeners.
package com.selrenix.tools.gui.selection;

import java.util.List;

public interface RowSelection {

	void setSelection(List<Integer> indices);

	void fireSelectionChanged(List<Integer> indices);
}
