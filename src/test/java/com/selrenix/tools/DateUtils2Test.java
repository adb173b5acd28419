package com.selrenix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;

/** The day rules that all-day events and the calendar views rest on (all-day values are midnight UTC). */
public class DateUtils2Test {

	private static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");
	private static final long MARCH_8 = DateUtils2.toMillis(2024, 3, 8, 0, 0, DateUtils2.UTC);

	@Test
	public void endOfDayIsTheNextMidnightUtc() {
		assertEquals(MARCH_8 + DateUtils2.DAY_MILLIS, DateUtils2.endOfDay(MARCH_8));
		assertEquals(MARCH_8 + DateUtils2.DAY_MILLIS, DateUtils2.endOfDay(MARCH_8 + 23 * 3600_000L));
		assertTrue(DateUtils2.isMidnightUtc(DateUtils2.endOfDay(MARCH_8 + 1)));
	}

	@Test
	public void sameDayDependsOnTheZone() {
		long lateUtc = DateUtils2.toMillis(2024, 3, 8, 23, 30, DateUtils2.UTC);
		long nextUtc = lateUtc + 3600_000L;
		assertFalse(DateUtils2.isSameDay(lateUtc, nextUtc, DateUtils2.UTC));
		assertTrue(DateUtils2.isSameDay(lateUtc, nextUtc, BERLIN));
		assertFalse(DateUtils2.isSameDay(lateUtc - 3 * 3600_000L, lateUtc, BERLIN));
	}

	@Test
	public void allDayValuesKeepTheirDateInEveryZoneAcrossTheClockChange() {
		long march31 = DateUtils2.toMillis(2024, 3, 31, 0, 0, DateUtils2.UTC);
		long local = DateUtils2.convertTime(march31, DateUtils2.MUTC, BERLIN);
		assertEquals(DateUtils2.toMillis(2024, 3, 31, 0, 0, BERLIN), local);
		assertEquals(DateUtils2.startOfDay(local + 12 * 3600_000L, BERLIN), local);
		assertEquals(march31, DateUtils2.convertTime(local, BERLIN, DateUtils2.UTC));
		// one day in Berlin is 23 hours that day; the calendar adds a day of the zone
		assertEquals(23 * 3600_000L, DateUtils2.addDays(local, 1, BERLIN) - local);
	}
}
