/*
 * Checked exception for rejected input; its message is what AbstractFilter.validate reports, and
 * value holds whatever the thrower passes, which these filters set to themselves.
 */
package com.selrenix.rest.gui.validation;

@SuppressWarnings("serial")
public class FilterException extends Exception {

    protected Object value;

    public FilterException() {
    }

    public FilterException(Object value, String message) {
	super(message);
	this.value = value;
    }

    public FilterException(Object value, Throwable cause) {
	super(cause);
	this.value = value;
    }

    public FilterException setValue(Object value) {
	this.value = value;
	return this;
    }

    public Object getValue() {
	return value;
    }
}
