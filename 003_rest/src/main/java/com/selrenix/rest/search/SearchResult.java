package com.selrenix.rest.search;

/**
 * An enum representing the search result quality
 */
public enum SearchResult implements Comparable<SearchResult>
{
	// Exact Match
	EQUALS(0),

	// String starts with
	STARTS_WITH(10),

	// String contains
	CONTAINS(20),

	// Contained Item equals
	CONTAINED_ITEM_EQUALS(30),

	// Contained Item starts with
	CONTAINED_ITEM_STARTS_WITH(40),

	// Contained Item contains
	CONTAINED_ITEM_CONTAINS(50),

	// Linked Item equals
	LINKED_ITEM_EQUALS(60),

	// Linked Item starts with
	LINKED_ITEM_STARTS_WITH(70),

	// Linked Item contains
	LINKED_ITEM_CONTAINS(80),

	// Given String not matching
	NO_MATCH(100);

	/**
	 * Lower is better: EQUALS (0) ranks ahead of NO_MATCH (100).
	 */
	public final int value;

	SearchResult(int value)
	{
		this.value = value;
	}

	public boolean isBefore(SearchResult o)
	{
		return this.value < o.value;
	}

	public boolean isAtOrBefore(SearchResult o)
	{
		return this.value <= o.value;
	}

	public boolean isContainedItemMatch()
	{
		// True only for the three contained-item values, 30 through 50.
		return this.value <= CONTAINED_ITEM_CONTAINS.value && this.value >= CONTAINED_ITEM_EQUALS.value;
	}

	/**
	 * Case-insensitive. Checks run from strongest to weakest, so "abc" against "ab" gives
	 * STARTS_WITH, not CONTAINS. An empty strToFind gives STARTS_WITH, or EQUALS if string is also
	 * empty.
	 */
	public static SearchResult of(String string, String strToFind)
	{
		string = string.toLowerCase();
		strToFind = strToFind.toLowerCase();
		if (string.equals(strToFind))
		{
			return EQUALS;
		}
		if (string.startsWith(strToFind))
		{
			return STARTS_WITH;
		}
		if (string.contains(strToFind))
		{
			return CONTAINS;
		}

		return NO_MATCH;
	}

	/**
	 * Get the contained item variant of this search result.
	 */
	public SearchResult toContainedItem()
	{
		switch (this)
		{
			case EQUALS:
				return CONTAINED_ITEM_EQUALS;
			case STARTS_WITH:
				return CONTAINED_ITEM_STARTS_WITH;
			case CONTAINS:
				return CONTAINED_ITEM_CONTAINS;

		}
		// Contained, linked and NO_MATCH values come back unchanged.
		return this;
	}

	/**
	 * Get the linked item variant of this search result.
	 */
	public SearchResult toLinkedItem()
	{
		switch (this)
		{
			case EQUALS:
				return LINKED_ITEM_EQUALS;
			case STARTS_WITH:
				return LINKED_ITEM_STARTS_WITH;
			case CONTAINS:
				return LINKED_ITEM_CONTAINS;

		}
		// Same pass-through rule as toContainedItem.
		return this;
	}

}
