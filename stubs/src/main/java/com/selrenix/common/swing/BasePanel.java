// Stand-in for the maker's library (not available): the base of the 002 calendar panel, which is the
// xtable library's XTable under the name the 002 files use.
package com.selrenix.common.swing;

import com.selrenix.xtable.xtable.XTable;

@SuppressWarnings("serial")
public abstract class BasePanel extends XTable {

	/** The selected row. */
	public int getIndex() {
		return getSelectedRow();
	}
}
