/*
 * Checked exception for formatting failures; its four constructors pass straight to Exception.
 */
package com.selrenix.rest.address;

public class FormatException extends Exception {

	public FormatException() {
		super();
	}

	public FormatException(String message, Throwable cause) {
		super(message, cause);
	}

	public FormatException(String message) {
		super(message);
	}

	public FormatException(Throwable cause) {
		super(cause);
	}
}
