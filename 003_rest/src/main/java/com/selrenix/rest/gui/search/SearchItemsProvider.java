/*
 * Returns the actions matching a query; SearchField calls find for each non-empty text.
 */
package com.selrenix.rest.gui.search;

import java.util.List;

public interface SearchItemsProvider {
    List<SearchableItemAction> find(String query);
}
