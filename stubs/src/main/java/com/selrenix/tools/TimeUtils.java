// Stand-in for the maker's tool library (not available): the date helpers of DateUtils2 under the names of part 002.
package com.selrenix.tools;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeUtils extends DateUtils2 {

	public static final long ROUNDING_UNIT = 15 * 60 * 1000L;

	public static GregorianCalendar hourOf(long time, TimeZone zone) {
		return toCalendar(time, zone);
	}

	public static GregorianCalendar toMutc(long time, TimeZone zone) {
		return toCalendar(time, zone);
	}

	public static boolean isMidnight(Calendar cal) {
		return isMutc(cal);
	}

	/** A valid all-day value lies on midnight UTC. */
	public static boolean isValid(long time) {
		return isMidnightUtc(time);
	}

	public static long roundTime(long time, TimeZone zone, long unit) {
		return round(time, zone, unit);
	}

	public static long toDayEnd(long time) {
		return endOfDay(time);
	}

	public static long toEntireDay(long time, TimeZone from, TimeZone to) {
		return convertTime(time, from, to);
	}

	public static long toLocalDate(long time, TimeZone zone) {
		return startOfDay(time, zone);
	}

	public static long toMillis(long time, TimeZone from, TimeZone to) {
		return convertTime(time, from, to);
	}

	public static long toMillis(long time, int field, int value, TimeZone zone) {
		return setField(time, field, value, zone);
	}
}
