/*
 * Checked exception, built with or without a message, that callers must declare or catch.
 */
package com.selrenix.rest.data.media;

public class DataException extends Exception {

	public DataException() {
		super();
	}

	public DataException(String message) {
		super(message);
	}
}
