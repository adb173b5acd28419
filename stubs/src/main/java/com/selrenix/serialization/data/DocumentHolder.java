// Stand-in for the maker's serialization library (not available): something that holds a Document
// of a known class.
package com.selrenix.serialization.data;

public interface DocumentHolder<T extends Document> extends DocumentProvider {

    @Override
    T getDocument();
}
