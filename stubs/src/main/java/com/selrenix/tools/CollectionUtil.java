// Stand-in for the maker's tool library (not available): collection checks. ClassUtil is the same under part 002's name.
package com.selrenix.tools;

import java.util.Collection;

public class CollectionUtil {

	/** True if an element of items is an instance of one of the types. */
	public static boolean containsAnyInstanceOf(Collection<?> items, Class<?>... types) {
		for (Object item : items) {
			for (Class<?> type : types) {
				if (type.isInstance(item)) {
					return true;
				}
			}
		}
		return false;
	}
}
