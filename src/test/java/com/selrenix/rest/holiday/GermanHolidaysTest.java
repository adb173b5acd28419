/*
 * Captures what two main methods print to System.out. It checks that GermanHolidays.main prints
 * the Obwalden calendar and that its output equals that of HolidayCalendars.main exactly.
 */
package com.selrenix.rest.holiday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import org.junit.Test;

import com.selrenix.rest.calendar.holiday.HolidayCalendars;

public class GermanHolidaysTest {

	private static String printed(Runnable main) {
		PrintStream out = System.out;
		// The default locale is restored with System.out after each run, so the second main starts
		// from the same locale as the first.
		Locale locale = Locale.getDefault();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
			Locale.setDefault(locale);
		}
		return bytes.toString();
	}

	@Test
	public void mainPrintsTheObwaldenHolidaysOf2016AsHolidayCalendarsDoes() {
		String merged = printed(() -> GermanHolidays.main(new String[0]));
		assertTrue(merged.contains("Kalender Obwalden (Beta)"));
		assertTrue(merged.contains("01. August 2016  Bundesfeier"));
		assertEquals(printed(() -> HolidayCalendars.main(new String[0])), merged);
	}
}
