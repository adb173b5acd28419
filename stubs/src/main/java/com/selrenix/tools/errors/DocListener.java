// Stand-in for the maker's tool library (not available): marks an exception that tells of a cancelled transfer.
package com.selrenix.tools.errors;

public interface DocListener {
}
