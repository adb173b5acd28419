package com.selrenix.rest.gui.menu;

import java.util.List;

/**
 * Finds the items an AutoCompleteField suggests for the typed text.
 */
public interface SuggestionSource {

	List<DocumentItem> search(String text);
}
