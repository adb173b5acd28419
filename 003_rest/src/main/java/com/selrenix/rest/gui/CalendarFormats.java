/*
 * Shared date formatters for calendar legends, scrolling and month views, built when the class
 * loads and rebuilt on each initFormats call. Patterns come from Messages keys, except the year
 * format, which is fixed. Every formatter built here gets the default time zone as read at the
 * start of the call. The fields are public, static and reassignable, so readers see whatever the
 * latest initFormats stored.
 */
package com.selrenix.rest.gui;

import com.selrenix.rest.i18n.Messages;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class CalendarFormats {

	public static  DateFormat defaultDateFormat;
	public static SimpleDateFormat  weekdayDayMonthFormat;
	public static SimpleDateFormat dayFormat;
	public static SimpleDateFormat longWeekdayDayMonthFormat;

	public static SimpleDateFormat dayMonthFormat;
	public static SimpleDateFormat scrollMonthYearFormat;
	public static SimpleDateFormat monthFormat;
	public static SimpleDateFormat weekdayFormat;
	public static SimpleDateFormat scrollDayMonthFormat;
	public static 	DateFormat shortHourFormat;
	public static DateFormat longHourFormat;
	public static SimpleDateFormat monthYearFormat;

	public static SimpleDateFormat monthViewDayFormat;
	public static SimpleDateFormat reserveFormat1;
	public static SimpleDateFormat reserveFormat2;
	public static SimpleDateFormat reserveFormat3;
	public static SimpleDateFormat yearFormat;
	public static SimpleDateFormat shortMonthYearViewFormat;

	static{initFormats();}
	
	/**
	 * Calling this again, for instance after the message locale or default zone changes, replaces
	 * every formatter it builds. Code that kept an earlier reference keeps the old pattern and
	 * zone.
	 */
	public static  void initFormats(){
		

		// Read once so all formatters in one call share the same zone, even if the default changes
		// during the call.
		TimeZone timeZone = TimeZone.getDefault();	

		shortHourFormat = new SimpleDateFormat(Messages.get("KalenderLegendeFormatStundeHorizontalKurz"));
		longHourFormat = new SimpleDateFormat(Messages.get("KalenderLegendeFormatStundeHorizontalLang"));

		shortHourFormat.setTimeZone(timeZone);
		longHourFormat.setTimeZone(timeZone);
		
		
		
		dayFormat = new SimpleDateFormat(Messages.get("KalenderLegendeFormatTag"));
		dayFormat.setTimeZone(timeZone);
		dayMonthFormat = new SimpleDateFormat(Messages.get("KalenderLegendeFormatTagMonat"));
		dayMonthFormat.setTimeZone(timeZone);
		weekdayFormat = new SimpleDateFormat(Messages.get("KalenderLegendeFormatWochentag"));
		weekdayFormat.setTimeZone(timeZone);
		weekdayDayMonthFormat = new SimpleDateFormat(Messages.get("KalenderLegendeFormatWochentagTagMonat"));
		weekdayDayMonthFormat.setTimeZone(timeZone);
		longWeekdayDayMonthFormat = new SimpleDateFormat(Messages.get("KalenderLegendeFormatWochentagLangTagMonat"));
		longWeekdayDayMonthFormat.setTimeZone(timeZone);
		monthYearFormat = new SimpleDateFormat(Messages.get("KalenderLegendeFormatMonatJahr"));
		monthYearFormat.setTimeZone(timeZone);
		monthFormat = new SimpleDateFormat(Messages.get("KalenderLegendeFormatMonat"));
		monthFormat.setTimeZone(timeZone);

		scrollDayMonthFormat = new SimpleDateFormat(Messages.get("KalenderScrollFormatTagMonat"));
		scrollDayMonthFormat.setTimeZone(timeZone);
		scrollMonthYearFormat = new SimpleDateFormat(Messages.get("KalenderScrollFormatMonatJahr"));
		scrollMonthYearFormat.setTimeZone(timeZone);

		monthViewDayFormat = new SimpleDateFormat(Messages.get("TagMonthViewFormat"));
		monthViewDayFormat.setTimeZone(timeZone);

		// Not taken from Messages: always a four-digit year, whatever the language.
		yearFormat = new SimpleDateFormat(  "yyyy");
		yearFormat.setTimeZone(timeZone);

		shortMonthYearViewFormat = new SimpleDateFormat(Messages.get("KurzMonatJahrMonthViewFormat"));
		shortMonthYearViewFormat.setTimeZone(timeZone);
		
		
	}
}
