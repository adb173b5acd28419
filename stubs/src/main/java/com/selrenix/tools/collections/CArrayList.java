// Stand-in for the maker's tool library (not available): an ArrayList made with its first element.
package com.selrenix.tools.collections;

import java.util.ArrayList;

public class CArrayList<T> extends ArrayList<T> {

	public CArrayList(T element) {
		add(element);
	}
}
