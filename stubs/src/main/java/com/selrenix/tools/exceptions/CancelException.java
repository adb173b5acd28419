// Stand-in for the maker's tool library (not available): CancelledException under another name.
package com.selrenix.tools.exceptions;

public class CancelException extends CancelledException {

	public CancelException(String message) {
		super(message);
	}
}
