// Stand-in for the maker's xtable library (not available): the cells of an XTable moved (scrolled or resized).
package com.selrenix.xtable.xtable.layout;

import java.util.EventObject;

@SuppressWarnings("serial")
public class LayoutEvent extends EventObject {
	public LayoutEvent(Object table) {
		super(table);
	}
}
