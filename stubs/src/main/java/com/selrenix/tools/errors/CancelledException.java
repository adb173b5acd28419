// Stand-in for the maker's tool library (not available): tells that the user cancelled.
package com.selrenix.tools.errors;

public class CancelledException extends com.selrenix.tools.exceptions.CancelledException {

	public CancelledException() {
		super("Cancelled");
	}
}
