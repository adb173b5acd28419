/*
 * Turns a free-text query into a list of help links ranked by how well their two keyword lists
 * match it. search normalises the text into words, passes each link from the HelpLanguage to
 * matchLink and keeps the links that produced a SearchMatch, sorted by descending priority.
 * matchLink counts every keyword hit, scores the words found in each list and collects one text
 * snippet per hit through contextSnippet.
 */
package com.selrenix.rest.help;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class HelpSearch {

    public static ArrayList<SearchMatch> search(String search, HelpLanguage hl) {
        ArrayList<SearchMatch> matches = new ArrayList<SearchMatch>();
        search = search.replaceAll("\n", "");
        search = search.trim();
        search = search.replaceAll("\\s+", " ");
        // Hyphens become spaces only after whitespace was collapsed, so "e-mail" gives the words
        // "e" and "mail", and "a - b" gives "a", "", "" and "b".
        search = search.replace("-", " ");
        search = search.replace(".", "");
        search = search.replace(",", "");
        search = search.replace("!", "");
        search = search.replace("?", "");
        search = search.replace(":", "");
        search = search.replace(",", "");
        search = search.replace("‚", "");
        search = search.replace("’", "");
        search = search.replace("„", "");
        search = search.replace("“", "");
        search = search.replace("\"", "");
        search = search.replace("'", "");
        search = search.replace("(", "");
        search = search.replace(")", "");

        // An empty query, or one made only of stripped characters such as "?", splits into one
        // empty word, which matches only keywords that are empty themselves, because the looser
        // rules need more than three characters.
        ArrayList<String> words =
                new ArrayList<String>(Arrays.asList(search.split(" ")));

        ArrayList<HelpLink> links = hl.getAllLinks();
        for (HelpLink hlink : links) {
            SearchMatch match = matchLink(words, hlink);
            if (match != null) {
                matches.add(match);
            }
        }
        // highest priority first
        Collections.sort(matches, new Comparator() {

            public int compareSearchMatches(SearchMatch s1, SearchMatch s2) {
                return s2.priority.compareTo(s1.priority);
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareSearchMatches((SearchMatch) o1, (SearchMatch) o2);
            }
        });
        return matches;
    }

    /**
     * Returns null when nothing matches. Otherwise it returns a SearchMatch holding the score, the
     * total hit count, one snippet per hit and the query words, which HelpView later passes on for
     * highlighting.
     */
    private static SearchMatch matchLink(ArrayList<String> words, HelpLink link) {
        if (link == null || words == null || words.isEmpty()) {
            return null;
        }

        int matches = 0;
        int priority = -1;
        // matches counts every word-keyword hit, so one word found in three keywords adds 3, while
        // matchedKeyWordsInK1 and matchedKeyWordsInK2 count each search word at most once per
        // list.
        int matchedKeyWordsInK1 = 0;
        int matchedKeyWordsInK2 = 0;
        ArrayList<String> matchStrings = new ArrayList<String>();

        for (String word : words) {
            if (link.keywords1 != null) {
                // foundWord resets for each search word, so a word repeated in the query is
                // counted again.
                boolean foundWord = false;
                // count is the keyword's index in the list, which lets contextSnippet take the
                // neighbouring keywords.
                int count = 0;
                for (String keyw : link.keywords1) {
                    // Exact case-insensitive match, or, for words longer than 3 characters, a
                    // case-sensitive prefix or the lowercased word found anywhere in it. For
                    // example "port" matches "export".
                    if (word.equalsIgnoreCase(keyw) ||
                            (word.length() > 3 && (keyw.startsWith(word) || keyw.indexOf(word.toLowerCase()) >= 0))) {
                        matches++;
                        matchStrings.add(contextSnippet(word, count, link.keywords1, true));
                        if (!foundWord) {
                            matchedKeyWordsInK1++;
                            foundWord = true;
                        }
                    }
                    count++;
                }
            }
            if (link.keywords2 != null) {
                boolean foundWord = false;
                int count = 0;
                for (String keyw : link.keywords2) {
                    if (word.equalsIgnoreCase(keyw) ||
                            (word.length() > 3 && (keyw.startsWith(word) || keyw.indexOf(word.toLowerCase()) >= 0))) {
                        matches++;
                        matchStrings.add(contextSnippet(word, count, link.keywords2, false));
                        if (!foundWord) {
                            matchedKeyWordsInK2++;
                            foundWord = true;
                        }
                    }
                    count++;
                }
            }
        }

        if (matches > 0) {
            // words found in keywords1 weigh twice as much as those in keywords2
            if (matchedKeyWordsInK1 > 0) {
                priority = matchedKeyWordsInK1 * 10;
            }
            // Priority starts at -1 and is replaced when keywords1 has hits. Two words in
            // keywords1 plus one in keywords2 give 2*10+5 = 25, while one word found only in
            // keywords2 gives -1+5 = 4.
            if (matchedKeyWordsInK2 > 0) {
                priority += matchedKeyWordsInK2 * 5;
            }
            SearchMatch match = new SearchMatch(priority, link, matches, matchStrings, words);
            return match;
        } else {
            return null;
        }
    }

    /**
     * Joins the keyword at pos with its neighbours, starting two entries before it (or at 0) and
     * skipping indices past the end of the list. keywords1 hits get a window of three entries, so
     * from index 2 on the hit is the last one. keywords2 hits get five, which puts the hit in the
     * middle; for pos 4 in a list of five, only indices 2 to 4 exist. Each entry is followed by a
     * space.
     */
    private static String contextSnippet(String word, int pos, ArrayList<String> context, boolean isIntitle) {
        int start = pos - 2;
        if (start < 0) {
            start = 0;
        }
        String ret = "";

        if (isIntitle) {
            for (int i = start; i < start + 3; i++) {
                if (context.size() > i) {
                    ret += context.get(i) + " ";
                }
            }
        } else {
            for (int i = start; i < start + 5; i++) {
                if (context.size() > i) {
                    if (i == pos) {
                        String insertword = context.get(i);
                        // The keyword is cut around the first case-insensitive occurrence of the
                        // word into the text before it, the matched span and the rest, then
                        // concatenated again in the same order.
                        String neww = insertword.substring(0, insertword.toLowerCase().indexOf(word.toLowerCase()));
                        String newword = insertword.substring(insertword.toLowerCase().indexOf(word.toLowerCase()),
                                insertword.toLowerCase().indexOf(word.toLowerCase()) + word.length());
                        String rest = insertword.substring(insertword.toLowerCase().indexOf(word.toLowerCase()) + word.length(), insertword.length());
                        insertword = neww + newword + rest;
                        ret += insertword + " ";
                    } else {
                        ret += context.get(i) + " ";
                    }
                }
            }
        }
        return ret;
    }
}
