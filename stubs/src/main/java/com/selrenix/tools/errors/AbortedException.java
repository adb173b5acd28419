// Stand-in for the maker's tool library (not available): tells that a server request was aborted.
package com.selrenix.tools.errors;

public class AbortedException extends Exception {
}
