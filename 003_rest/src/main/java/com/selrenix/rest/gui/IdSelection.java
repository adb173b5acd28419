/*
 * Wraps a public, mutable list of string ids, started empty, with one id, or with all elements of
 * a given list.
 */
package com.selrenix.rest.gui;

import java.util.ArrayList;
import java.util.List;

public class IdSelection {

	public ArrayList<String> ids=new ArrayList<String>();
	
	 public IdSelection() {

		}
	 
	public IdSelection(String idToSelect) {
		this();
		ids.add( idToSelect);
	}
	
	public IdSelection(List<String> idsToSelect) {
	this();
	ids.addAll(idsToSelect);
}
	
}
