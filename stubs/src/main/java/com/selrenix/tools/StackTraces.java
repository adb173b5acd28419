// Stand-in for the maker's tool library (not available): a stack trace as text.
package com.selrenix.tools;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraces {

	public static String toStackString(Exception e) {
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		return out.toString();
	}
}
