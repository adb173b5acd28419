// Stand-in for the maker's serialization library (not available): a list of data objects.
package com.selrenix.serialization.data;

import java.util.ArrayList;
import java.util.Collection;

public class DataArrayList<T extends Data> extends ArrayList<T> {

    public DataArrayList() {
    }

    public DataArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    public DataArrayList(Collection<? extends T> c) {
        super(c);
    }
}
