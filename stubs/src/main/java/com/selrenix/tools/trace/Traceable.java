// Stand-in for the maker's tool library (not available): marks an exception whose trace is reported.
package com.selrenix.tools.trace;

public interface Traceable {
}
