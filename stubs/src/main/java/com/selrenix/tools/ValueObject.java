// Stand-in for the maker's tool library (not available): marks a class as a plain value whose field names are kept.
package com.selrenix.tools;

public interface ValueObject {
}
