// Stand-in for the maker's tool library (not available): the collection checks of CollectionUtil under part 002's names.
package com.selrenix.tools;

import java.util.Collection;

public class ClassUtil extends CollectionUtil {

	public static boolean containsAny(Collection<?> items, Class<?> type) {
		return containsAnyInstanceOf(items, type);
	}
}
