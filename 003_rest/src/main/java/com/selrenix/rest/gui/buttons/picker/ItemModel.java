/*
 * Supplies the picker's current items, with a label, an icon and a count for each (one by
 * default).
 */
package com.selrenix.rest.gui.buttons.picker;

import java.util.List;

import javax.swing.Icon;

public interface ItemModel<T> {

	List<? extends T> getItems();

	String getLabel(T item);

	Icon getIcon(T item);

	default int getCount(T item) {
		return 1;
	}
}
