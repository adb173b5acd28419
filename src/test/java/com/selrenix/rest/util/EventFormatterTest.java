package com.selrenix.rest.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.tools.DateUtils2;

/**
 * The day rules that all-day events and the calendar views rest on (all-day values are midnight UTC, a day ends at
 * the next midnight, and whether two times share a day depends on the zone), as the event texts show them.
 */
public class EventFormatterTest {

	private static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	private static final long MARCH_8 = DateUtils2.toMillis(2024, 3, 8, 0, 0, DateUtils2.UTC);

	@BeforeClass
	public static void german() {
		Locale.setDefault(Locale.GERMANY);
	}

	@Test
	public void anAllDayEventEndingAtTheNextMidnightIsOneDateInEveryZone() {
		MfEvent event = new MfEvent("Frauentag", MARCH_8, DateUtils2.endOfDay(MARCH_8 + 23 * 3600_000L), true, null);
		assertEquals("08.03.2024", EventFormatter.formatTimeRange(event, BERLIN));
		assertEquals("08.03.2024", EventFormatter.formatTimeRange(event, TimeZone.getTimeZone("America/New_York")));
		MfEvent twoDays = new MfEvent("Ostern", DateUtils2.toMillis(2024, 3, 31, 0, 0, DateUtils2.UTC),
				DateUtils2.toMillis(2024, 4, 2, 0, 0, DateUtils2.UTC), true, null);
		assertEquals("31.03.2024-01.04.2024", EventFormatter.formatTimeRange(twoDays, BERLIN));
	}

	@Test
	public void aTimedEventRepeatsItsEndDateOnlyWhereItCrossesMidnightInTheZone() {
		long lateUtc = DateUtils2.toMillis(2024, 3, 8, 21, 30, DateUtils2.UTC);
		MfEvent event = new MfEvent("Spaet", lateUtc, lateUtc + 2 * 3600_000L, false, null);
		assertEquals("08.03.2024 21:30 - 23:30", EventFormatter.formatTimeRange(event, UTC));
		assertEquals("08.03.2024 22:30 - 09.03.2024 00:30", EventFormatter.formatTimeRange(event, BERLIN));
	}
}
