// Stand-in for the maker's tool library (not available): holder.ValueHolder under another name.
package com.selrenix.tools.helper;

public class Holder<T> extends com.selrenix.tools.holder.ValueHolder<T> {

	public Holder(T value) {
		super(value);
	}
}
