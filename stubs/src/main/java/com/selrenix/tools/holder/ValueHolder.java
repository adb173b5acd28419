// Stand-in for the maker's tool library (not available): a value that lambdas and inner classes can set.
// helper.Holder is the same under another name.
package com.selrenix.tools.holder;

public class ValueHolder<T> {

	private volatile T value;

	public ValueHolder() {
	}

	public ValueHolder(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
