/*
 * Manager failure for a timeout, exposing the timeout value as a public field.
 */
package com.selrenix.rest.manager.exceptions;

public class TimeoutException extends ManagerException {
	public long timeout;
	public TimeoutException(long timeout) {
		this.timeout = timeout;
	}
}
