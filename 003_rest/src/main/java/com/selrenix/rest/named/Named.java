package com.selrenix.rest.named;

/* A named item
 * 
 */

public interface Named {
	
	/**
	 * Name under which this item is known to callers.
	 */
	public String getName();

}
