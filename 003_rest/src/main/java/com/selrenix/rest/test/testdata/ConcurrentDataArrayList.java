/*
 * DataArrayList subclass for Data elements that adds no behaviour; its three constructors pass
 * their arguments straight to the matching superclass constructors.
 */
package com.selrenix.rest.test.testdata;

import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.DataArrayList;

import java.util.Collection;

public class ConcurrentDataArrayList<T extends Data> extends DataArrayList<T>
{
	public ConcurrentDataArrayList()
	{
		super();
	}
	public ConcurrentDataArrayList(Collection<? extends T> c)
	{
		super(c);
	}
	public ConcurrentDataArrayList(int i) {
		super(i);
	}
	
}
