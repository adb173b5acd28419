/*
 * Rejection for input over a maximum length; LengthFilter throws it above 100 trimmed characters,
 * passing itself as the value.
 */
package com.selrenix.rest.gui.validation;

@SuppressWarnings("serial")
public class TooLongException extends FilterException {

    public TooLongException() {
    }

    public TooLongException(Object value, String message) {
	super(value, message);
    }

    public TooLongException(Object value, Throwable cause) {
	super(value, cause);
    }
}
