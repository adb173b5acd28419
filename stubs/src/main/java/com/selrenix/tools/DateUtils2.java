// Stand-in for the maker's tool library (not available): date helpers on epoch milliseconds.
// All-day values are kept as midnight UTC ("MUTC") with an exclusive end: a single day D runs
// from D 00:00 UTC to D+1 00:00 UTC. DateUtils, TimeUtils, TimeTools, DateTools, CalendarUtils,
// GMTUtil, DateSettings and TimeFormatter are the same helpers under the other parts' names.
package com.selrenix.tools;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils2 {

	public static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	/** The zone of all-day values (midnight UTC) and of the calendars that take no zone. */
	public static final TimeZone MUTC = UTC, GMT = UTC, BASE_ZONE = UTC, REFERENCE_ZONE = UTC, ALL_DAY_TIME_ZONE = UTC,
			ENTIRE_DAY = UTC, TIME_ZONE = UTC, timeZone = UTC, DEFAULT_ZONE = UTC;
	public static final long DAY_MILLIS = 24L * 60 * 60 * 1000, ROUND_DAY = DAY_MILLIS;
	public static final String DEFAULT_FORMAT = "dd.MM.yyyy HH:mm:ss z";

	public static GregorianCalendar toCalendar(long time, TimeZone zone) {
		GregorianCalendar cal = new GregorianCalendar(zone);
		cal.setTimeInMillis(time);
		return cal;
	}

	public static GregorianCalendar toCalendar(long time) {
		return toCalendar(time, UTC);
	}

	public static GregorianCalendar toUtcCalendar(long time) {
		return toCalendar(time, UTC);
	}

	public static Calendar createCalendar(long time, TimeZone zone) {
		return toCalendar(time, zone);
	}

	public static Calendar calendarAt(long time, TimeZone zone) {
		return toCalendar(time, zone);
	}

	public static Calendar getCalendar(long time, TimeZone zone) {
		return toCalendar(time, zone);
	}

	/** Sets the time of day of the calendar to 00:00:00.000 in its own zone. */
	public static void clearTime(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	public static void toStartOfDay(Calendar cal) {
		clearTime(cal);
	}

	public static void truncateToDay(Calendar cal) {
		clearTime(cal);
	}

	public static void normalize(Calendar cal) {
		clearTime(cal);
	}

	public static long startOfDay(long time, TimeZone zone) {
		Calendar cal = toCalendar(time, zone);
		clearTime(cal);
		return cal.getTimeInMillis();
	}

	public static long startOfDay(long time) {
		return startOfDay(time, UTC);
	}

	/** The exclusive end of the UTC day of time: the next midnight UTC. */
	public static long endOfDay(long time) {
		return startOfDay(time) + DAY_MILLIS;
	}

	public static long nextDay(long time) {
		return time + DAY_MILLIS;
	}

	public static long previousDay(long time) {
		return time - DAY_MILLIS;
	}

	public static long dayBefore(long time) {
		return previousDay(time);
	}

	public static long addDays(long time, int days, TimeZone zone) {
		Calendar cal = toCalendar(time, zone);
		cal.add(Calendar.DATE, days);
		return cal.getTimeInMillis();
	}

	public static long setField(long time, int field, int value, TimeZone zone) {
		Calendar cal = toCalendar(time, zone);
		cal.set(field, value);
		return cal.getTimeInMillis();
	}

	/** month counts from 1 (12 is December). */
	public static long toMillis(int year, int month, int day, int hour, int minute, TimeZone zone) {
		GregorianCalendar cal = new GregorianCalendar(zone);
		cal.clear();
		cal.set(year, month - 1, day, hour, minute);
		return cal.getTimeInMillis();
	}

	public static boolean isSameDay(long a, long b, TimeZone zone) {
		Calendar ca = toCalendar(a, zone), cb = toCalendar(b, zone);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isSameMonth(long a, long b, TimeZone zone) {
		Calendar ca = toCalendar(a, zone), cb = toCalendar(b, zone);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.MONTH) == cb.get(Calendar.MONTH);
	}

	public static boolean isSameYear(long a, long b, TimeZone zone) {
		return toCalendar(a, zone).get(Calendar.YEAR) == toCalendar(b, zone).get(Calendar.YEAR);
	}

	public static boolean isMidnightUtc(long time) {
		return Math.floorMod(time, DAY_MILLIS) == 0;
	}

	/** True when the calendar stands at midnight in its own zone. */
	public static boolean isMutc(Calendar cal) {
		return cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0 && cal.get(Calendar.SECOND) == 0
				&& cal.get(Calendar.MILLISECOND) == 0;
	}

	/**
	 * Keeps the wall-clock time: the instant that reads in to as time reads in from. Midnight UTC
	 * of a day becomes local midnight of that day in to, and back.
	 */
	public static long convertTime(long time, TimeZone from, TimeZone to) {
		LocalDateTime wall = LocalDateTime.ofInstant(Instant.ofEpochMilli(time), from.toZoneId());
		return wall.atZone(to.toZoneId()).toInstant().toEpochMilli();
	}

	public static long convert(long time, TimeZone from, TimeZone to) {
		return convertTime(time, from, to);
	}

	public static long convertZone(long time, TimeZone from, TimeZone to) {
		return convertTime(time, from, to);
	}

	public static long convertTimeZone(long time, TimeZone from, TimeZone to) {
		return convertTime(time, from, to);
	}

	public static long adjustToEntireDay(long time, TimeZone from, TimeZone to) {
		return convertTime(time, from, to);
	}

	/** Epoch milliseconds carry no zone: the instant read from a calendar in zone is kept as it is. */
	public static long toZoneTime(long time, TimeZone zone) {
		return time;
	}

	/** Rounds the wall-clock time in zone to the nearest multiple of unit (ROUND_DAY: local midnight). */
	public static long round(long time, TimeZone zone, long unit) {
		long wall = convertTime(time, zone, UTC);
		return convertTime(Math.round((double) wall / unit) * unit, UTC, zone);
	}

	/** Rounds time down to a multiple of unit in the wall-clock time of zone. */
	public static long truncate(long time, TimeZone zone, long unit) {
		long wall = convertTime(time, zone, UTC);
		return convertTime(Math.floorDiv(wall, unit) * unit, UTC, zone);
	}

	/** Snaps time to the nearest point origin + n * step. */
	public static long snap(long time, long origin, long step) {
		return origin + Math.round((double) (time - origin) / step) * step;
	}

	/** The date of day with the time of day of timeOfDay, both read in zone. */
	public static long alignTime(long day, long timeOfDay, TimeZone zone) {
		Calendar cal = toCalendar(day, zone), time = toCalendar(timeOfDay, zone);
		for (int field : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND }) {
			cal.set(field, time.get(field));
		}
		return cal.getTimeInMillis();
	}

	/** The day given as midnight UTC, at the time of day of timeOfDay in zone. */
	public static long adjustForDrag(long dayMutc, long timeOfDay, TimeZone zone) {
		return alignTime(convertTime(dayMutc, UTC, zone), timeOfDay, zone);
	}

	public static String format(long time, String pattern, TimeZone zone) {
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		df.setTimeZone(zone);
		return df.format(time);
	}

	public static String format(long time, String pattern) {
		return format(time, pattern, TimeZone.getDefault());
	}

	public static String formatTime(long time, TimeZone zone) {
		return format(time, "HH:mm:ss", zone);
	}

	public static String formatTime(long time) {
		return format(time, DEFAULT_FORMAT);
	}
}
