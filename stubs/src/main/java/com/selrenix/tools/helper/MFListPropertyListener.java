// Stand-in for the maker's tool library (not available): told of each element added to an MFPropertyArrayList.
package com.selrenix.tools.helper;

public interface MFListPropertyListener<T> {

	void elementAdded(MFPropertyArrayList<T> list, T element);
}
