// Stand-in for the maker's tool library (not available): exceptions.CancelledException under part 002's name.
package com.selrenix.tools.exception;

public class CanceledException extends com.selrenix.tools.exceptions.CancelledException {

	public CanceledException(String message) {
		super(message);
	}
}
