/*
 * Holds the result of matching one help link against a query: its score, the link, the hit count,
 * the snippets and the query words. Its natural order is ascending priority, while HelpSearch
 * sorts with its own comparator to get descending order.
 */
package com.selrenix.rest.help;

import java.util.ArrayList;

public class SearchMatch implements Comparable {

    public Integer priority = -1;
    public HelpLink link;
    public int matches = -1;
    public ArrayList<String> matchStrings;
    public ArrayList<String> words;

    public SearchMatch(Integer priority, HelpLink link, int matches, ArrayList<String> stringMatches, ArrayList<String> words) {
        this.priority = priority;
        this.link = link;
        this.matches = matches;
        this.matchStrings = stringMatches;
        this.words = words;
    }

    public int comparePriority(SearchMatch t) {
        return this.priority.compareTo(t.priority);
    }

    @Override
    public int compareTo(Object o) {
        return comparePriority((SearchMatch) o);
    }
}
