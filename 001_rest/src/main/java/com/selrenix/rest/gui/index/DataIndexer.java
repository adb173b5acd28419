/*
 * Maps document data elements to row indexes and back.
 */
package com.selrenix.rest.gui.index;

import com.selrenix.serialization.data.Data;

public interface DataIndexer {
    public int indexOf(Data d);
    public Data get(int idx);
}
