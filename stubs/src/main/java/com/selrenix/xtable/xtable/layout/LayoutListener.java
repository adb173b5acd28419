// Stand-in for the maker's xtable library (not available): told when the cells of an XTable moved.
package com.selrenix.xtable.xtable.layout;

public interface LayoutListener {
	void layoutChanged(LayoutEvent event);
}
