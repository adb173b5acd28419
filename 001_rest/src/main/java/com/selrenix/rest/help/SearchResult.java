/*
 * Pairs a help link with its rank, a position and two keyword lists. Results compare by rank
 * alone.
 */
package com.selrenix.rest.help;

import java.util.ArrayList;

public class SearchResult implements Comparable<SearchResult>{
	public Integer rank = -1;
	public HelpLink link;
	public int position = -1;
	
	public ArrayList<String> keywords1;
	public ArrayList<String> keywords2;
	
	public SearchResult(Integer rank,HelpLink link,int position,ArrayList<String> kType1,ArrayList<String> kType2){
		this.rank = rank;
		this.link = link;
		this.position = position;
		this.keywords1 = kType1;
		this.keywords2 = kType2;
	}

	@Override
	public int compareTo(SearchResult o) {
		// Ascending order: rank 2 sorts before rank 5. A null rank on either side throws
		// NullPointerException.
		return rank.compareTo(o.rank);
	}
	
}
