// Stand-in for the maker's tool library (not available): thrown by NotOverwritableHashMap for a key it holds already.
package com.selrenix.tools.collections;

public class DuplicateKeyException extends RuntimeException {

	public DuplicateKeyException(Object key) {
		super("duplicate key: " + key);
	}
}
