/*
 * Recognises the letter groups of a date pattern and describes each as a Calendar field plus how
 * it is shown. parsePattern walks the pattern left to right and takes from findPrefixField the
 * first PATTERNS entry that the rest of the text starts with. Because of this, the order of
 * PATTERNS decides between overlapping groups.
 */
package com.selrenix.rest.gui.calendar.datepicker;

import java.util.Calendar;

public class DateFormatField {
	/**
	 * Longer groups precede shorter ones of the same letter, so "yyyy" matches before "yy", and
	 * "MMMM" before "MMM" and "MM". A single letter such as "M" matches nothing.
	 */
	public static final DateFormatField[] PATTERNS =
		{
		 forPattern("yyyy"),
		 forPattern("yy"),
		 forPattern("MMMM"),
		 forPattern("MMM"),
		 forPattern("MM"),
		 forPattern("ww"),
		 forPattern("WW"),
		 forPattern("EEE"),
		 forPattern("EE"),
		 forPattern("DDD"),
		 forPattern("dd"),
		 forPattern("aa"),
		 forPattern("HH"),
		 forPattern("hh"),
		 forPattern("mm"),
		 forPattern("ss"),
		 forPattern("SSS")
		};

	public DateFormatField(int field, boolean shortVersion,
			boolean asText, boolean timeField, String formatString) {
		this.field = field;
		this.shortVersion = shortVersion;
		this.asText = asText;
		this.timeField = timeField;
		this.formatString = formatString;
	}

	private static DateFormatField forPattern(String pattern) {
		if(pattern == null) return null;
		if(pattern.isEmpty()) return null;

		if(pattern.equals("yyyy"))
			return new DateFormatField(Calendar.YEAR, false, false, false, pattern);

		if(pattern.equals("yy"))
			return new DateFormatField(Calendar.YEAR, true, false, false, pattern);

		if(pattern.equals("MMMM"))
			return new DateFormatField(Calendar.MONTH, false, true, false, pattern);

		if(pattern.equals("MMM"))
			return new DateFormatField(Calendar.MONTH, true, true, false, pattern);

		if(pattern.equals("MM"))
			return new DateFormatField(Calendar.MONTH, true, false, false, pattern);

		if(pattern.equals("ww"))
			return new DateFormatField(Calendar.WEEK_OF_YEAR, true, false, false, pattern);

		if(pattern.equals("WW"))
			return new DateFormatField(Calendar.WEEK_OF_MONTH, true, false, false, pattern);

		if(pattern.equals("DDD"))
			return new DateFormatField(Calendar.DAY_OF_YEAR, true, false, false, pattern);

		if(pattern.equals("EEE"))
			return new DateFormatField(Calendar.DAY_OF_WEEK, false, true, false, pattern);

		if(pattern.equals("EE"))
			return new DateFormatField(Calendar.DAY_OF_WEEK, true, true, false, pattern);

		if(pattern.equals("dd"))
			return new DateFormatField(Calendar.DAY_OF_MONTH, true, false, false, pattern);

		if(pattern.equals("aa"))
			return new DateFormatField(Calendar.AM_PM, false, true, true, pattern);

		if(pattern.equals("HH"))
			return new DateFormatField(Calendar.HOUR_OF_DAY, true, false, true, pattern);

		if(pattern.equals("hh"))
			return new DateFormatField(Calendar.HOUR, true, false, true, pattern);

		if(pattern.equals("mm"))
			return new DateFormatField(Calendar.MINUTE, true, false, true, pattern);

		if(pattern.equals("ss"))
			return new DateFormatField(Calendar.SECOND, true, false, true, pattern);

		if(pattern.equals("SSS"))
			return new DateFormatField(Calendar.MILLISECOND, true, false, true, pattern);

		return null;
	}

	/**
	 * For example, "MMMM yyyy" gives a 9-slot array with MMMM at 0 and yyyy at 5, and "yyy" gives
	 * yy at 0 and null at 2. An empty pattern gives an empty array, and a null pattern throws.
	 */
	public static DateFormatField[] parsePattern(String pattern) {
		DateFormatField[] fields = new DateFormatField[pattern.length()];

		// Each recognised field is stored at the position where it starts;
		// positions inside a field or without a field stay null.
		int letterPos = 0;
		while(letterPos < pattern.length())
		{
			fields[letterPos] = findPrefixField(pattern.substring(letterPos));
			if (fields[letterPos] != null)
			{
				// Jumps past the whole match so that its letters are not matched again.
				letterPos += fields[letterPos].formatString.length();
			}
			else
			{
				letterPos++;
			}


		}
		return fields;
	}

	public static DateFormatField findPrefixField(String formatString) {
		for(DateFormatField candidate : PATTERNS) {
			if(formatString.startsWith(candidate.formatString)) {
				return candidate;
			}
		}
		return null;
	}


	/**
	 * The Calendar field constant that the group shows.
	 */
	public int field;
	/**
	 * False only for yyyy, MMMM, EEE and aa, the long forms and AM/PM.
	 */
	public boolean shortVersion;
	/**
	 * Set when the value is shown as a name: months by MMMM and MMM, weekdays, and AM/PM.
	 */
	public boolean asText;
	/**
	 * Set for aa and for the groups from hours down to milliseconds.
	 */
	public boolean timeField;
	public String formatString;
}
