// Stand-in for the maker's serialization library (not available): the map the Serializer reads a
// JSON object without a class name into.
package com.selrenix.serialization.data;

import java.util.HashMap;

public class JSONHashMap extends HashMap<String, Object> {
}
