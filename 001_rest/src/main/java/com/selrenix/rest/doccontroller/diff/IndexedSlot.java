package com.selrenix.rest.doccontroller.diff;

/**
 * Holds a value together with its index.
 *
 */
public class IndexedSlot {

	/**
	 * Both fields are public and not final, so callers may rewrite them directly.
	 */
	public Object value;

	public int index;

	public IndexedSlot(Object value, int index) {
		this.value = value;
		this.index = index;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return this.index;
	}

}
