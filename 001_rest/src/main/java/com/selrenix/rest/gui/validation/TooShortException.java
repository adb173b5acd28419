/*
 * Rejection for input under a minimum length; LengthFilter throws it below 5 trimmed characters.
 */
package com.selrenix.rest.gui.validation;

@SuppressWarnings("serial")
public class TooShortException extends FilterException {

    public TooShortException() {
    }

    public TooShortException(Object value, String message) {
	super(value, message);
    }
}
