// Stand-in for the maker's serialization library (not available): something that shows or holds
// a Document.
package com.selrenix.serialization.data;

public interface DocumentProvider {

    Document getDocument();
}
