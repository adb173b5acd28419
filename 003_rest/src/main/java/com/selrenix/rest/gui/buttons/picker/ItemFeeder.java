/*
 * Turns typed search text and a collection of items into the matching items.
 */
package com.selrenix.rest.gui.buttons.picker;

import java.util.Collection;
import java.util.List;

public interface ItemFeeder<T> {

	List<? extends T> search(String text, Collection<? extends T> items);

}
