/*
 * Checked exception with no added state; its four constructors pass message and cause straight to
 * Exception.
 */
package com.selrenix.rest.util;

public class ServiceException extends Exception {

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceException() {
	}

}
