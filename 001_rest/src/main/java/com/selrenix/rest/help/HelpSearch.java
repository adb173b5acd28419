/*
 * Searches a help language's links for a free-text phrase and returns the matching links ranked by
 * score. search turns the phrase into words and passes each link to matchLink, then sorts the
 * non-null results by rank, highest first. matchLink counts keyword hits per word and asks snippet
 * for a short context string for every hit. All methods are static and share no state.
 */
package com.selrenix.rest.help;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class HelpSearch {
	
	public static ArrayList<SearchResult> search(String phrase, HelpLanguage language) {
        ArrayList<SearchResult> results = new ArrayList<SearchResult>();
        
        // prepare search
        phrase = phrase.replaceAll("\n", "").trim();
        phrase = phrase.replaceAll("\\s+", " ");
        // Hyphens become spaces so that hyphenated terms split into separate words, while the
        // other punctuation and quote marks are removed without a gap.
        phrase = phrase.replace("-", " ").replace(".", "").replace(",", "").replace("!", "").replace("?", "").replace(":", "").replace(",", "").replace("‚", "").replace("’", "").replace("„", "").replace("“", "").replace("\"", "").replace("'", "").replace("(", "").replace(")", "");
        ArrayList<String> words = new ArrayList<String>(Arrays.asList(phrase.split(" ")));
        
        // search in all links
        for (HelpLink link: language.getLinks()) {
            SearchResult result = matchLink(words, link);
            if (result != null) {
                results.add(result);
            }
        }
        // Collections.sort is stable, so links with equal rank keep the order that getLinks
        // returned.
        Collections.sort(results, new Comparator<SearchResult>() {
            @Override
            public int compare(SearchResult o1, SearchResult o2) {
                // highest score first
                return Integer.compare(o2.rank, o1.rank);
            }
        });
        
        return results;
    }
	
	
	private static SearchResult matchLink(ArrayList<String> words, HelpLink link) {
		if (link == null || words == null || words.isEmpty()) return null;
		
		// match link
		int hitsTotal = 0;
		int hitsPoints = -1;
		int hitsKeywords1 = 0;
		int hitsKeywords2 = 0;
		ArrayList<String> snippets = new ArrayList<String>();
		for (String word : words) {
			
			// search in keywords1
			if (link.keywords1 != null) {
				
				int n = 0;
				boolean firstHit = false;
				for (String keyword : link.keywords1) {
					// A word matches if it equals the keyword ignoring case. Words longer than
					// three characters also match when the keyword starts with them or contains
					// the lowercased word past index 0. For example, "print" matches "reprint" at
					// index 2.
					if ((word.equalsIgnoreCase(keyword))
							|| (word.length() > 3) && ((keyword.startsWith(word))
							|| (keyword.indexOf(word.toLowerCase()) > 0))) {
						hitsTotal++;
						String snippet = snippet(word, n, link.keywords1, true);
						snippets.add(snippet);
						// firstHit makes each word add at most one to hitsKeywords1, however many
						// keywords it matches, while hitsTotal counts every matching keyword.
						if (!firstHit) {
							hitsKeywords1++;
							firstHit = true;
						}
					}
					n++;
				}
				
			}
			
			// search in keywords2
			if (link.keywords2 != null) {
				
				int n = 0;
				boolean firstHit = false;
				for (String keyword : link.keywords2) {
					if ((word.equalsIgnoreCase(keyword))
							|| (word.length() > 3) && ((keyword.startsWith(word))
							|| (keyword.indexOf(word.toLowerCase()) > 0))) {
						hitsTotal++;
						String snippet = snippet(word, n, link.keywords2, false);
						snippets.add(snippet);
						if (!firstHit) {
							hitsKeywords2++;
							firstHit = true;
						}
					}
					n++;
				}
				
			}
			
		} // end for: all words
		
		// calculate points
		if (hitsTotal > 0) {
			// hitsPoints starts at -1 and is replaced when keywords1 has hits. Two keywords1 words
			// plus one keywords2 word give 20+5=25, but a single keywords2 word alone gives
			// -1+5=4.
			if (hitsKeywords1 > 0) {
				hitsPoints = hitsKeywords1 * 10;
			}
			if (hitsKeywords2 > 0) {
				hitsPoints += hitsKeywords2 * 5;
			}
			
			return new SearchResult(hitsPoints, link, hitsTotal, snippets, words);
		}
		return null;
	}


	/**
	 * The window starts two positions before n, clamped at 0. It holds 3 keywords when plain and 5
	 * otherwise, so n=1 gives indices 0 to 2 or 0 to 4.
	 */
	private static String snippet(String key, int n, ArrayList<String> keywords, boolean onlyPlain) {
		
		// get orientation
		int orientation = n - 2; 
		if (orientation < 0) orientation = 0;
		
		String result = "";
		
		// create plain results
		if (onlyPlain) {
			for (int i=orientation; i<(orientation+3); i++) {
				if (keywords.size() > i) {
					result += keywords.get(i) + " ";
				}
			}
		}
		
		// create results split around the matched key
		else {
			for (int i=orientation; i<(orientation+5); i++) {
				if (keywords.size() > i) {
					if (i == n) {
						// The keyword is split around the first case-insensitive occurrence of
						// key. That occurrence exists because matchLink only calls snippet for
						// keywords that matched.
						String highlighted = keywords.get(i).substring(0, keywords.get(i).toLowerCase().indexOf(key.toLowerCase()))
									+ keywords.get(i).substring(keywords.get(i).toLowerCase().indexOf(key.toLowerCase()), keywords.get(i).toLowerCase().indexOf(key.toLowerCase()) + key.length())
									+ keywords.get(i).substring(keywords.get(i).toLowerCase().indexOf(key.toLowerCase()) + key.length(), keywords.get(i).length());
						result += highlighted+" ";
					} else {
						result += keywords.get(i) + " ";
					}
				}
			}
		}
		
		return result;
	
	}
	
}
