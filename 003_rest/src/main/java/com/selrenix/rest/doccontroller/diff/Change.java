/*
 * One diff step: its value, which can be replaced, and its list position.
 */
package com.selrenix.rest.doccontroller.diff;

public interface Change {

	public Object getValue();

	public void setValue(Object value);

	public int getPosition();

}
