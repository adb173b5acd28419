/*
 * Callback told when the picker's popup adds or removes an item.
 */
package com.selrenix.rest.gui.buttons.picker;

public interface SelectionListener<T> {

	void onItemRemoved(T item);

	void onItemAdded(T item);

}
