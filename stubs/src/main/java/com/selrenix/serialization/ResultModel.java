// Stand-in for the maker's serialization library (not available): another name of Serializer.
package com.selrenix.serialization;

public class ResultModel extends Serializer {
}
