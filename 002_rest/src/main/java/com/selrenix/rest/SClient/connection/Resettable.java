/*
 * Lets an object clear its state on request and report whether it succeeded.
 */
package com.selrenix.rest.SClient.connection;

public interface Resettable
{
	public boolean reset();
}
