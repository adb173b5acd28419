/*
 * General rejection for a value that cannot be turned into a result; PasswordFilter throws it when
 * hashing fails.
 */
package com.selrenix.rest.gui.validation;

@SuppressWarnings("serial")
public class InvalidValueException extends FilterException {

    public InvalidValueException() {
	super();
    }

    public InvalidValueException(Object value, String message) {
	super(value, message);
    }

    public InvalidValueException(Object value, Exception e) {
	super(value, e);
    }
}
