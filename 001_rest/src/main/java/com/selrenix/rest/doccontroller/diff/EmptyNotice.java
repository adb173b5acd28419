/*
 * Gives a no-argument ActionGroup, built from an empty label and null.
 */
package com.selrenix.rest.doccontroller.diff;

public class EmptyNotice extends ActionGroup {

	public EmptyNotice() {
		super("", null);
	}


}
