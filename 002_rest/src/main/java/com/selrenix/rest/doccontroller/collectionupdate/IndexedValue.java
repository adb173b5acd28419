/*
 * Mutable holder pairing a value with its position, exposed through ValueAccessor; setValue
 * replaces the value while the index stays fixed.
 */
package com.selrenix.rest.doccontroller.collectionupdate;

public class IndexedValue implements ValueAccessor 
{

	public Object value;
	/**
	 * No accessor here reads history or count.
	 */
	public Object[] history;
	public int index;
	public int count;
	
	public IndexedValue(Object value, int index, int count)
	{
		this.value = value;
		this.index = index;
		this.count = count;
	}
	
	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override 
	public void setValue(Object newValue) {
		this.value = newValue;
	}
}
