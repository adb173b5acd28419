/*
 * Supplies suggestions for a query and receives the entry the user picks.
 */
package com.selrenix.rest.gui.autosuggest;

import java.util.List;

public interface AutoSuggestListener {
	List suggest(String query);
	void select(Object result);
}
