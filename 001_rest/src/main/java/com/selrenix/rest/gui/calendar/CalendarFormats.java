/*
 * Builds date and time formatters for the calendar display from pattern strings looked up in
 * Messages, and sets each one to a given time zone. getInstance keeps one instance per time zone
 * in a static map. It creates and initializes an instance on the first request for a zone and
 * returns that same instance on later requests. Callers then read the public formatter fields
 * directly.
 */
package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.messages.Messages;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Datums- und Zeitformate für die Kalenderanzeige, je Zeitzone
 * zwischengespeichert.
 */
public class CalendarFormats {
	/**
	 * Holds one initialized instance per time zone key; nothing here ever removes an entry.
	 */
	private static Map<TimeZone, CalendarFormats> cache = new HashMap<TimeZone, CalendarFormats>();

	/**
	 * The first call for a zone builds the formats, and later calls return the cached object, so
	 * every caller asking for the same zone shares the same formatter instances.
	 */
	public static CalendarFormats getInstance(TimeZone timeZone) {
		if (!cache.containsKey(timeZone)) {
			CalendarFormats cf = new CalendarFormats();
			// Runs before put, so only initialized instances enter the cache; if it throws,
			// nothing is cached and the next call tries again.
			cf.initFormats(timeZone);
			cache.put(timeZone, cf);
		}
		return cache.get(timeZone);
	}

	// TimeView, Zeiten vertikal
	public DateFormat hourDefault;

	public SimpleDateFormat hourVertical;
	public SimpleDateFormat additionalFormat;
	public SimpleDateFormat extraFormat;
	public SimpleDateFormat tag; // 01
	public SimpleDateFormat tagMonth; // 01. Januar
	public SimpleDateFormat weekday; // Mo.
	public SimpleDateFormat weekdayTagMonth; // Mo. 01. Jan
	public SimpleDateFormat weekdayLongTagMonth; // Montag, 01. Januar
	public SimpleDateFormat monthYear; // Januar 2017
	public SimpleDateFormat month; // Januar
	public SimpleDateFormat scrollTagMonth;
	public SimpleDateFormat scrollMonthYear;
	public SimpleDateFormat tagMonthView;
	public DateFormat hourHorizontalShort; // 00:00
	public DateFormat hourHorizontalLong;
	public SimpleDateFormat shortMonthYearMonthView; // Jan 2017 für MonthView
	public SimpleDateFormat year;

	/**
	 * Each formatter takes its pattern from a message key, so its output depends on the message
	 * bundle. Setting the zone makes a Date print as wall time in that zone. Calling this again
	 * replaces every formatter it assigns.
	 */
	public void initFormats(TimeZone timeZone) {
		{
			hourHorizontalShort = new SimpleDateFormat(Messages.getString("KalenderLegendeFormatStundeHorizontalKurz"));
			hourHorizontalLong = new SimpleDateFormat(Messages.getString("KalenderLegendeFormatStundeHorizontalLang"));
			hourHorizontalShort.setTimeZone(timeZone);
			hourHorizontalLong.setTimeZone(timeZone);
		}

		tag = new SimpleDateFormat(Messages.getString("KalenderLegendeFormatTag"));
		tag.setTimeZone(timeZone);
		tagMonth = new SimpleDateFormat(Messages.getString("KalenderLegendeFormatTagMonat"));
		tagMonth.setTimeZone(timeZone);
		weekday = new SimpleDateFormat(Messages.getString("KalenderLegendeFormatWochentag"));
		weekday.setTimeZone(timeZone);
		weekdayTagMonth = new SimpleDateFormat(Messages.getString("KalenderLegendeFormatWochentagTagMonat"));
		weekdayTagMonth.setTimeZone(timeZone);
		weekdayLongTagMonth = new SimpleDateFormat(Messages.getString("KalenderLegendeFormatWochentagLangTagMonat"));
		weekdayLongTagMonth.setTimeZone(timeZone);
		monthYear = new SimpleDateFormat(Messages.getString("KalenderLegendeFormatMonatJahr"));
		monthYear.setTimeZone(timeZone);
		month = new SimpleDateFormat(Messages.getString("KalenderLegendeFormatMonat"));
		month.setTimeZone(timeZone);
		scrollTagMonth = new SimpleDateFormat(Messages.getString("KalenderScrollFormatTagMonat"));
		scrollTagMonth.setTimeZone(timeZone);
		scrollMonthYear = new SimpleDateFormat(Messages.getString("KalenderScrollFormatMonatJahr"));
		scrollMonthYear.setTimeZone(timeZone);
		tagMonthView = new SimpleDateFormat(Messages.getString("TagMonthViewFormat"));
		tagMonthView.setTimeZone(timeZone);
		// Uses a fixed pattern with no message key. For example, the instant 2017-01-01T02:00Z
		// formatted with a UTC-05:00 zone gives "2016".
		year = new SimpleDateFormat("yyyy");
		year.setTimeZone(timeZone);
		shortMonthYearMonthView = new SimpleDateFormat(Messages.getString("KurzMonatJahrMonthViewFormat"));
		shortMonthYearMonthView.setTimeZone(timeZone);
	}

}
