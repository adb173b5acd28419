/*
 * Marker wrapping an element that is to be deleted, so list positions stay stable.
 */
package com.selrenix.rest.doccontroller.diff;

public class Tombstone {

	public Object value;

	public Tombstone(Object toDelete) {
		this.value = toDelete;
	}

	public Object getValue() {
		return value;
	}

}
