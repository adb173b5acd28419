/*
 * Contract for components that callers start and stop through two methods.
 */
package com.selrenix.rest.doccontroller;

public interface Lifecycle {
	public void start();
	public void stop();
}
