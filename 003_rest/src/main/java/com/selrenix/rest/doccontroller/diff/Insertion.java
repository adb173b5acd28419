/*
 * Change holding a value to insert and its index in the target list; applyMoves checks the value
 * there, then inserts it.
 */
package com.selrenix.rest.doccontroller.diff;

public class Insertion implements Change {

	public Object value;
	int position;

	public Insertion(Object value, int position) {
		this.value = value;
		this.position = position;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public void setValue(Object newValue) {
		value = newValue;

	}

}
