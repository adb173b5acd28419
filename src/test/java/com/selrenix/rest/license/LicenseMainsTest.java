/*
 * Starts a StandInServer and points rest.server at it. It then runs LicenseManager.main and
 * LicenseChecker.main with System.out captured, and compares what they print with the expected
 * status codes.
 */
package com.selrenix.rest.license;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import standin.server.StandInServer;

/** Both licence mains ask the server the rest.server setting names; it finds no licence and their hooks report it. */
public class LicenseMainsTest {

	@Test
	public void placeholderKeysAreRefused() throws Exception {
		StandInServer server = new StandInServer(0, null);
		System.setProperty("rest.server", "http://127.0.0.1:" + server.getPort() + "/");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			LicenseManager.main(new String[0]);
			LicenseChecker.main(new String[0]);
			// Polls at most 300 × 100 ms and stops early once the output is both lines with code
			// 0. The assertion then checks those codes against STATUS_NOT_FOUND and STATE_NONE.
			for (int i = 0; i < 300 && !out.toString().equals("SYSTEM EXIT0SYSTEM EXIT0"); i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(old);
			server.stop();
		}
		assertEquals("SYSTEM EXIT" + LicenseManager.STATUS_NOT_FOUND + "SYSTEM EXIT" + LicenseChecker.STATE_NONE, out.toString());
	}
}
