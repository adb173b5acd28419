// Stand-in for the maker's xtable library (not available): what the user is resizing with the mouse.
package com.selrenix.xtable.xtable;

public enum EResizeType {
	NONE, ROWS
}
