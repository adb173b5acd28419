/*
 * Runs the main methods of three document exception classes with both System.out and System.err
 * redirected into one buffer, and restores both streams in finally. The buffer must stay empty, so
 * none of the mains may print anything, not even a stack trace.
 */
package com.selrenix.rest.doccontroller;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The self-tests of the three document exceptions throw, catch and stay silent. */
public class ExceptionMainsTest {

	@Test
	public void mainsRunSilently() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(out, true));
		try {
			DocControllerException.main(new String[0]);
			DocumentException.main(new String[0]);
			DocBaseException.main(new String[0]);
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		assertEquals("", out.toString());
	}
}
