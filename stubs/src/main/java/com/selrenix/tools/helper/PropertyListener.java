// Stand-in for the maker's tool library (not available): MFListPropertyListener under part 001's name.
package com.selrenix.tools.helper;

public interface PropertyListener<T> extends MFListPropertyListener<T> {
}
