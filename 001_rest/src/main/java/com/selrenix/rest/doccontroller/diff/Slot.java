package com.selrenix.rest.doccontroller.diff;

/**
 * A mutable value together with its index.
 *
 */
public interface Slot {

	/**
	 * @return the value
	 */
	Object getValue();

	/**
	 * @param value the value to set
	 */
	void setValue(Object value);

	/**
	 * @return the index
	 */
	int getIndex();

}
