// Stand-in for the maker's tool library (not available): the date helpers of DateUtils2 under the names of parts 001 and 002.
package com.selrenix.tools;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtils extends DateUtils2 {

	public static final int DAY = Calendar.DATE;
	/** Hour of day that dayOf sets: midnight. */
	public static final int DEFAULT_VALUE = 0;
	public static final String DATE_FORMAT = "dd.MM.yyyy";

	/** Adds one unit of the calendar field, counted in zone. */
	public static long add(long time, int field, TimeZone zone) {
		Calendar cal = toCalendar(time, zone);
		cal.add(field, 1);
		return cal.getTimeInMillis();
	}

	/** The day of time in zone, at hourOfDay. */
	public static long dayOf(long time, TimeZone zone, int hourOfDay) {
		return setField(startOfDay(time, zone), Calendar.HOUR_OF_DAY, hourOfDay, zone);
	}

	public static long withTimeOf(long day, long timeOfDay, TimeZone zone) {
		return alignTime(day, timeOfDay, zone);
	}

	public static String formatDate(long time, String pattern) {
		return format(time, pattern);
	}
}
