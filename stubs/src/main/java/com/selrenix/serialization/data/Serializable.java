// Stand-in for the maker's serialization library (not available): an object the Serializer can
// write, by the map of its fields, and read back.
package com.selrenix.serialization.data;

import java.util.HashMap;

public interface Serializable {

    /**
     * The fields to write, by name; values may be data objects, collections, maps and arrays.
     */
    HashMap<String, Object> toMap(int version);

    /**
     * Reads back the fields that toMap wrote.
     */
    void fromMap(HashMap<String, Object> data, int version);
}
