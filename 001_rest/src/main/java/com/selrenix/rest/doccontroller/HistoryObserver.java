/*
 * Contract with two callbacks, one for an addition and one for a clear.
 */
package com.selrenix.rest.doccontroller;

public interface HistoryObserver {

	public void onAdded();

	public void onCleared();
}
