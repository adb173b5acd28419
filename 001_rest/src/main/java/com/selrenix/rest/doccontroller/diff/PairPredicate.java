/*
 * Declares a boolean test over a pair of objects.
 */
package com.selrenix.rest.doccontroller.diff;

public interface PairPredicate {
	public boolean test(Object d1, Object d2);
}
