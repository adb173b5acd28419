// Stand-in for the maker's tool library (not available): the date helpers of DateUtils2 under the names of part 001.
// format, formatDate, formatTime and toDate give the exclusive end of an all-day value's day, as DateUtils2.endOfDay.
package com.selrenix.tools;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeFormatter {

	public static final TimeZone UTC = DateUtils2.UTC, ZONE = DateUtils2.UTC, timeZone = DateUtils2.UTC;
	public static final long ENTIRE_DAY_STEP = DateUtils2.DAY_MILLIS;

	public static long format(long time) {
		return DateUtils2.endOfDay(time);
	}

	public static long formatDate(long time) {
		return DateUtils2.endOfDay(time);
	}

	public static long formatTime(long time) {
		return DateUtils2.endOfDay(time);
	}

	public static long toDate(long time) {
		return DateUtils2.endOfDay(time);
	}

	public static long getEndOfDay(long time) {
		return DateUtils2.endOfDay(time);
	}

	public static void clearTime(Calendar cal) {
		DateUtils2.clearTime(cal);
	}

	public static Calendar getOneDayFrom(long time) {
		return DateUtils2.toCalendar(time);
	}

	public static Calendar toCalendar(long time, TimeZone zone) {
		return DateUtils2.toCalendar(time, zone);
	}

	public static long convertTimeZone(long time, TimeZone from, TimeZone to) {
		return DateUtils2.convertTime(time, from, to);
	}

	public static boolean isSameDay(long a, long b, TimeZone zone) {
		return DateUtils2.isSameDay(a, b, zone);
	}

	public static long roundTime(long time, long origin, long step) {
		return DateUtils2.snap(time, origin, step);
	}
}
