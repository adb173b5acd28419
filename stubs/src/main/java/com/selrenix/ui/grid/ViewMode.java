// Stand-in for the maker's library (not available): what a calendar view shows.
package com.selrenix.ui.grid;

public enum ViewMode {
	MODE_WEEK
}
