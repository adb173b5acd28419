/*
 * Lets callers read an identifier as a raw value and as text.
 */
package com.selrenix.rest.SClient.User;

public interface Identified {
	public String getSuid();
	public String getSuidText();
}
