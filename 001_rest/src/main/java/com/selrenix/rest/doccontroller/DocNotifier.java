/*
 * Single-method interface through which a DocumentUpdate is handed to an implementor.
 */
package com.selrenix.rest.doccontroller;

public interface DocNotifier {

	public void notifyUpdate(DocumentUpdate update);
	
}
