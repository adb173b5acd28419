/*
 * Single-method callback contract that receives each DocEvent passed to onEvent.
 */
package com.selrenix.rest.doccontroller;

public interface Listener {
	public void onEvent(DocEvent e);
}
