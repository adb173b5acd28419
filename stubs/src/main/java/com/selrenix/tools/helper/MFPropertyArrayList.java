// Stand-in for the maker's tool library (not available): an ArrayList that tells its listeners of each element added.
package com.selrenix.tools.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MFPropertyArrayList<T> extends ArrayList<T> {

	private final List<MFListPropertyListener<T>> listeners = new CopyOnWriteArrayList<>();

	@Override
	public boolean add(T element) {
		boolean added = super.add(element);
		for (MFListPropertyListener<T> listener : listeners) {
			listener.elementAdded(this, element);
		}
		return added;
	}

	public boolean addMFListPropertyListener(MFListPropertyListener<T> listener) {
		return listeners.add(listener);
	}

	public boolean removeMFListPropertyListener(MFListPropertyListener<T> listener) {
		return listeners.remove(listener);
	}

	public boolean addListener(PropertyListener<T> listener) {
		return addMFListPropertyListener(listener);
	}

	public boolean removeListener(PropertyListener<T> listener) {
		return removeMFListPropertyListener(listener);
	}
}
