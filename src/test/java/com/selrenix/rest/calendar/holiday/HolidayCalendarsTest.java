/*
 * Builds holiday calendars from HolidayCalendarOptions and checks their events. The first test
 * checks the event count and one regional holiday for a German state. The second adds Sundays as
 * free days over a year range that starts before the supported years and expects one entry per
 * Sunday. The third checks a US holiday moved off a Saturday. The message bundles are loaded once,
 * before any test runs.
 */
package com.selrenix.rest.calendar.holiday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.calendar.HC_DE;
import com.selrenix.rest.mfdata.calendar.HC_US;
import com.selrenix.rest.mfdata.calendar.HolidayCalendarOptions;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;

public class HolidayCalendarsTest {

	@BeforeClass
	public static void loadTexts() {
		Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
		Messages.loadBundles();
	}

	/**
	 * Holiday events are matched by their start value, so they are expected to begin at UTC
	 * midnight of their day.
	 */
	private static long midnightUtc(int year, int month, int day) {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(year, month, day);
		return cal.getTimeInMillis();
	}

	@Test
	public void berlin2024HasTenHolidaysWithWomensDayOnEighthOfMarch() {
		MfCalendar cal = HolidayCalendars.createCalendar(new HolidayCalendarOptions(HC_DE.Berlin, 2024, 2024));
		assertEquals(10, cal.events.size());
		// findFirst().get() throws NoSuchElementException when no event has this title, so a
		// missing holiday also fails the test.
		MfEvent womensDay = cal.events.stream().filter(e -> e.title.equals("Frauentag")).findFirst().get();
		assertEquals(midnightUtc(2024, Calendar.MARCH, 8), womensDay.start);
		assertTrue(womensDay.entireDay);
		// Easter 2024 is on 31 March: Good Friday two days before.
		assertTrue(cal.events.stream().anyMatch(e -> e.start == midnightUtc(2024, Calendar.MARCH, 29)));
	}

	@Test
	public void everySundayGetsExactlyOneEntryAndYearsBeforeTheTableAreClamped() {
		// The requested range starts before the years the holiday table covers. createCalendar
		// writes the clamped first year back into options.start, which the next assertion reads.
		HolidayCalendarOptions options = new HolidayCalendarOptions(HC_DE.Bayern, 2000, 2010).addFreeDays(Calendar.SUNDAY);
		MfCalendar cal = HolidayCalendars.createCalendar(options);
		assertEquals(2010, options.start);
		// Starts at the first Sunday of the year and steps seven days until the year changes. Each
		// Sunday must have exactly one event, so a Sunday that is also a holiday must not be
		// listed twice.
		Calendar day = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		day.clear();
		day.set(2010, Calendar.JANUARY, 3);
		while (day.get(Calendar.YEAR) == 2010) {
			long start = day.getTimeInMillis();
			assertEquals(1, cal.events.stream().filter(e -> e.start == start).count());
			day.add(Calendar.DAY_OF_MONTH, 7);
		}
		assertTrue(cal.events.stream().anyMatch(e -> e.isWeekdayInHolidayCalendar));
	}

	@Test
	public void usChristmasOnASaturdayIsKeptOnTheFriday() {
		MfCalendar cal = HolidayCalendars.createCalendar(new HolidayCalendarOptions(HC_US.alleRegionen, 2021, 2021));
		MfEvent christmas = cal.events.stream().filter(e -> e.title.equals("Christmas Day")).findFirst().get();
		// The holiday falls on a Saturday in that year and is expected at UTC midnight of the
		// Friday before.
		assertEquals(midnightUtc(2021, Calendar.DECEMBER, 24), christmas.start);
	}
}
