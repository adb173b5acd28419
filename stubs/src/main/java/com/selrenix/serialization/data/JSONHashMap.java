// Stand-in for the maker's serialization library (not available): a map of JSON fields, read by the
// Serializer where a caller names this class.
package com.selrenix.serialization.data;

import java.util.HashMap;

public class JSONHashMap extends HashMap<String, Object> {
}
