// Stand-in for the maker's tool library (not available): marks an exception type of the document controller.
package com.selrenix.tools.errors;

public interface UnrejectableError {
}
