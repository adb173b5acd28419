/*
 * Signals a missing value; StringFilter and EmailFilter throw it with themselves as the value.
 */
package com.selrenix.rest.gui.validation;

@SuppressWarnings("serial")
public class EmptyFieldException extends FilterException {

    public EmptyFieldException() {
    }

    public EmptyFieldException(Object value, String message) {
	super(value, message);
    }
}
