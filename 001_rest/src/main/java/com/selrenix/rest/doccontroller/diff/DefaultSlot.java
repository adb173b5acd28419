package com.selrenix.rest.doccontroller.diff;

/**
 * Holds a mutable value together with its index.
 *
 */
public class DefaultSlot implements Slot {

	/**
	 * Public and mutable, so callers can replace the value without going through setValue.
	 */
	public Object value;

	/**
	 * Package-private and not final, so only this package can change the index after construction.
	 */
	int index;

	public Object[] values;

	public DefaultSlot(Object value, int index) {
		this.value = value;
		this.index = index;
	}

	/* (non-Javadoc)
	 * @see com.selrenix.rest.doccontroller.diff.Slot#getValue()
	 */
	@Override
	public Object getValue() {
		return value;
	}

	/* (non-Javadoc)
	 * @see com.selrenix.rest.doccontroller.diff.Slot#getIndex()
	 */
	@Override
	public int getIndex() {
		return this.index;
	}

	/* (non-Javadoc)
	 * @see com.selrenix.rest.doccontroller.diff.Slot#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(Object value) {
		this.value = value;
	}

}
