/*
 * Wraps a single mutable object reference, readable through the public field or the getter.
 */
package com.selrenix.rest.doccontroller.diff;

public class ValueHolder
{
	public Object	value;

	public ValueHolder(Object v)
	{
		value = v;
	}

	public Object	getValue()
	{
		return value;
	}
}
