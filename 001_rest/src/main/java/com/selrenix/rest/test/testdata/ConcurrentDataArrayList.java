/*
 * Typed list of Data elements for unit tests that adds no behavior of its own; each of its three
 * constructors delegates straight to DataArrayList.
 */
package com.selrenix.rest.test.testdata;

import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.DataArrayList;

import java.util.Collection;

//class for Unit tests
public class ConcurrentDataArrayList<T extends Data> extends DataArrayList<T> {

    public ConcurrentDataArrayList() {
    }

    public ConcurrentDataArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    public ConcurrentDataArrayList(Collection<? extends T> c) {
        super(c);
    }
}
