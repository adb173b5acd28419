// Stand-in for the maker's tool library (not available): a HashMap whose values can't be overwritten, so that
// two fields written under one name are found.
package com.selrenix.tools.collections;

import java.util.HashMap;

public class NotOverwritableHashMap<K, V> extends HashMap<K, V> {

	/** @throws DuplicateKeyException if the map holds key already */
	@Override
	public V put(K key, V value) {
		if (containsKey(key)) {
			throw new DuplicateKeyException(key);
		}
		return super.put(key, value);
	}
}
