// Stand-in for the maker's tool library (not available): names the caller from a stack trace.
package com.selrenix.tools;

public class CallerTrace {

	/** The frame that called the method in which e was created, e.g. "a.B.run(B.java:12)". */
	public static String getCaller(Exception e) {
		StackTraceElement[] stack = e.getStackTrace();
		return stack.length > 1 ? stack[1].toString() : "unknown caller";
	}
}
