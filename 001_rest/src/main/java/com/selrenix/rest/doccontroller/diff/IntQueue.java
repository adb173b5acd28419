/*
 * Holds an arbitrary tag with a first-in-first-out list of ints, seeded with one value.
 */
package com.selrenix.rest.doccontroller.diff;

import java.util.ArrayList;

public class IntQueue {
	public Object tag;
	public ArrayList<Integer> items = new ArrayList<Integer>();

	public IntQueue(Object t, int i) {
		tag = t;
		items.add(i);
	}

	public Object getTag() {
		return tag;
	}

	public int poll() {
		// Throws IndexOutOfBoundsException when the list is empty.
		return items.remove(0);
	}

	public void add(int i) {
		items.add(i);
	}

}
