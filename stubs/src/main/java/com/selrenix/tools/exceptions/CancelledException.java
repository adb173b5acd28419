// Stand-in for the maker's tool library (not available): thrown from a stream when the user cancels a transfer.
// CancelException and exception.CanceledException are this exception under other parts' names.
package com.selrenix.tools.exceptions;

import java.io.IOException;

import com.selrenix.tools.errors.DocListener;

public class CancelledException extends IOException implements DocListener {

	public CancelledException(String message) {
		super(message);
	}
}
