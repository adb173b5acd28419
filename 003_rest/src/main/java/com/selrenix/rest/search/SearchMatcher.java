package com.selrenix.rest.search;

import com.selrenix.serialization.data.Document;

/**
 * An interface which allows to produce a SearchResult for a given string
 */
public interface SearchMatcher
{
	/**
	 * Rates how well searchText matches the given document.
	 */
	public SearchResult match(String searchText, Document doc);

	public String getSearchText(Document doc);
}
