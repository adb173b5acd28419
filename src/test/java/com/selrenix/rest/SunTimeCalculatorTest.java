/*
 * Checks the sunrise and sunset the calculator gives for fixed coordinates in the Berlin zone, and
 * that a day value that is not exactly a UTC midnight is refused with an IllegalArgumentException.
 */
package com.selrenix.rest;

import static org.junit.Assert.assertEquals;

import java.time.LocalTime;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class SunTimeCalculatorTest {

	private static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");

	/**
	 * Returns the epoch milliseconds of a UTC midnight. clear() drops the current time of day, so
	 * only the date fields that are set count. The month is zero-based, like the Calendar
	 * constants.
	 */
	private static long midnightUtc(int year, int month, int day) {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(year, month, day);
		return cal.getTimeInMillis();
	}

	@Test
	public void berlinMidsummerDayRunsFromAboutFourFortyThreeToNineThirtyThree() {
		long day = midnightUtc(2024, Calendar.JUNE, 21);
		assertEquals(LocalTime.of(4, 43), SunTimeCalculator.getSunrise(day, 52.52, 13.405, BERLIN));
		assertEquals(LocalTime.of(21, 33), SunTimeCalculator.getSunset(day, 52.52, 13.405, BERLIN));
	}

	@Test(expected = IllegalArgumentException.class)
	public void dayThatIsNotMidnightUtcIsRefused() {
		// Adding a single millisecond moves the instant off midnight, which is enough for it to be
		// refused.
		SunTimeCalculator.getSunrise(midnightUtc(2024, Calendar.JUNE, 21) + 1, 52.52, 13.405, BERLIN);
	}
}
