// Stand-in for the maker's tool library (not available): marks a listener of a document controller.
package com.selrenix.tools.events;

public interface DocListener {
}
