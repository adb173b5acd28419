package com.selrenix.rest.holiday;

import com.google.common.collect.Lists;
import com.selrenix.rest.mfdata.calendar.HC_AT;
import com.selrenix.rest.mfdata.calendar.HC_BE;
import com.selrenix.rest.mfdata.calendar.HC_CH;
import com.selrenix.rest.mfdata.calendar.HC_CZ;
import com.selrenix.rest.mfdata.calendar.HC_DE;
import com.selrenix.rest.mfdata.calendar.HC_FR;
import com.selrenix.rest.mfdata.calendar.HC_IT;
import com.selrenix.rest.mfdata.calendar.HC_LU;
import com.selrenix.rest.mfdata.calendar.HC_NL;
import com.selrenix.rest.mfdata.calendar.HC_PL;
import com.selrenix.rest.mfdata.calendar.HC_UK;
import com.selrenix.rest.mfdata.calendar.HC_US;
import com.selrenix.rest.mfdata.calendar.HolidayCalendarOptions;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.tools.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Builds a holiday calendar for the country given by the options' bundesLand, for years between
 * 2010 and 2051.
 */
public class GermanHolidays {
	
	// Easter Sunday per year: day of month and zero-based month
	private static final HashMap<Integer, YearRule> YEAR_RULES = new HashMap<Integer, YearRule>();
	
	static {
		/*
		 * '2010 04 04'
		 */
	    YEAR_RULES.put(2010, new YearRule(4, 3));
	    /*
		 * '2011 04 24'
		 */
	    YEAR_RULES.put(2011, new YearRule(24, 3));
	    /*
		 * '2012 04 08'
		 */
	    YEAR_RULES.put(2012, new YearRule(8, 3));
	    /*
		 * '2013 03 31'
		 */
	    YEAR_RULES.put(2013, new YearRule(31, 2));
	    /*
		 * '2014 04 20'
		 */
	    YEAR_RULES.put(2014, new YearRule(20, 3));
	    /*
		 * '2015 04 05'
		 */
	    YEAR_RULES.put(2015, new YearRule(5, 3));
	    /*
		 * '2016 03 27'
		 */
	    YEAR_RULES.put(2016, new YearRule(27, 2));
	    /*
		 * '2017 04 16'
		 */
	    YEAR_RULES.put(2017, new YearRule(16, 3));
	    /*
		 * '2018 04 01'
		 */
	    YEAR_RULES.put(2018, new YearRule(1, 3));
	    /*
		 * '2019 04 21'
		 */
	    YEAR_RULES.put(2019, new YearRule(21, 3));
	    /*
		 * '2020 04 12'
		 */
	    YEAR_RULES.put(2020, new YearRule(12, 3));
	    /*
		 * '2021 04 04'
		 */
	    YEAR_RULES.put(2021, new YearRule(4, 3));
	    /*
		 * '2022 04 17'
		 */
	    YEAR_RULES.put(2022, new YearRule(17, 3));
	    /*
		 * '2023 04 09'
		 */
	    YEAR_RULES.put(2023, new YearRule(9, 3));
	    /*
		 * '2024 03 31'
		 */
	    YEAR_RULES.put(2024, new YearRule(31, 2));
	    /*
		 * '2025 04 20'
		 */
	    YEAR_RULES.put(2025, new YearRule(20, 3));
	    /*
		 * '2026 04 05'
		 */
	    YEAR_RULES.put(2026, new YearRule(5, 3));
	    /*
		 * '2027 03 28'
		 */
	    YEAR_RULES.put(2027, new YearRule(28, 2));
	    /*
		 * '2028 04 16'
		 */
	    YEAR_RULES.put(2028, new YearRule(16, 3));
	    /*
		 * '2029 04 01'
		 */
	    YEAR_RULES.put(2029, new YearRule(1, 3));
	    /*
		 * '2030 04 21'
		 */
	    YEAR_RULES.put(2030, new YearRule(21, 3));
	    /*
		 * '2031 04 13'
		 */
	    YEAR_RULES.put(2031, new YearRule(13, 3));
	    /*
		 * '2032 03 28'
		 */
	    YEAR_RULES.put(2032, new YearRule(28, 2));
	    /*
		 * '2033 04 17'
		 */
	    YEAR_RULES.put(2033, new YearRule(17, 3));
	    /*
		 * '2034 04 09'
		 */
	    YEAR_RULES.put(2034, new YearRule(9, 3));
	    /*
		 * '2035 03 25'
		 */
	    YEAR_RULES.put(2035, new YearRule(25, 2));
	    /*
		 * '2036 04 13'
		 */
	    YEAR_RULES.put(2036, new YearRule(13, 3));
	    /*
		 * '2037 04 05'
		 */
	    YEAR_RULES.put(2037, new YearRule(5, 3));
	    /*
		 * '2038 04 25'
		 */
	    YEAR_RULES.put(2038, new YearRule(25, 3));
	    /*
		 * '2039 04 10'
		 */
	    YEAR_RULES.put(2039, new YearRule(10, 3));
	    /*
		 * '2040 04 01'
		 */
	    YEAR_RULES.put(2040, new YearRule(1, 3));
	    /*
		 * '2041 04 21'
		 */
	    YEAR_RULES.put(2041, new YearRule(21, 3));
	    /*
		 * '2042 04 06'
		 */
	    YEAR_RULES.put(2042, new YearRule(6, 3));
	    /*
		 * '2043 03 29'
		 */
	    YEAR_RULES.put(2043, new YearRule(29, 2));
	    /*
		 * '2044 04 17'
		 */
	    YEAR_RULES.put(2044, new YearRule(17, 3));
	    /*
		 * '2045 04 09'
		 */
	    YEAR_RULES.put(2045, new YearRule(9, 3));
	    /*
		 * '2046 03 25'
		 */
	    YEAR_RULES.put(2046, new YearRule(25, 2));
	    /*
		 * '2047 04 14'
		 */
	    YEAR_RULES.put(2047, new YearRule(14, 3));
	    /*
		 * '2048 04 05'
		 */
	    YEAR_RULES.put(2048, new YearRule(5, 3));
	    /*
		 * '2049 04 18'
		 */
	    YEAR_RULES.put(2049, new YearRule(18, 3));
	    /*
		 * '2050 04 10'
		 */
	    YEAR_RULES.put(2050, new YearRule(10, 3));
	    /*
		 * '2051 04 02'
		 */
	    YEAR_RULES.put(2051, new YearRule(2, 3));
	}

	public static int firstYear() {
		// HashMap keys have no order, so the keys are copied and sorted. The map is filled in the
		// static block, so get(0) has an element.
		List<Integer> iList = Lists.newArrayList(YEAR_RULES.keySet());
		Collections.sort(iList);
		return iList.get(0);
	}
	
	public static int lastYear() {
		List<Integer> iList = Lists.newArrayList(YEAR_RULES.keySet());
		Collections.sort(iList);
		return iList.get(iList.size() - 1);
		
	}

	public static MfCalendar getHolidays(HolidayCalendarOptions inputOptions) {
		MfCalendar result = new MfCalendar();
		result.name = inputOptions.bundesLand.getShortName();
		
		// The bounds match the first and last YEAR_RULES keys, 2010 and 2051. The caller's options
		// object is changed in place, and addFreeDayEvents reads the clamped values.
		if (inputOptions.start < 2010) {
			inputOptions.start = 2010;
		}
		
		if (inputOptions.end > 2051) {
			inputOptions.end = 2051;
		}
		
		// One Calendar is shared by all years and passed to the add methods, so it is reset to 1
		// January at the top of each pass.
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		
		//walking through the years:
		for (int year = inputOptions.start; year <= inputOptions.end; year++) {
			cal.set(Calendar.YEAR, year);
			TimeFormatter.clearTime(cal);
			cal.set(Calendar.DAY_OF_YEAR, 1);
			cal.set(Calendar.MONTH, 0);
			// MONTH and DAY_OF_MONTH are set last, so they fix the date. For 2013 this yields
			// 2013-01-01 00:00 UTC.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			
			// A type matching none of these branches adds no holidays, but free-day events are
			// still added below.
			if (inputOptions.bundesLand instanceof HC_DE) {
				addGerman(result, cal, inputOptions);
			} else if (inputOptions.bundesLand instanceof HC_AT) {
				addAustrian(result, cal, inputOptions);
			} else if (inputOptions.bundesLand instanceof HC_NL) {
				addDutch(result, cal, inputOptions);
			} else if (inputOptions.bundesLand instanceof HC_BE) {
				addBelgian(result, cal, inputOptions);
			} else if (inputOptions.bundesLand instanceof HC_LU) {
				addLuxembourgish(result, cal, inputOptions);
			} else if (inputOptions.bundesLand instanceof HC_CH) {
				addSwiss(result, cal, inputOptions);
			} else if (inputOptions.bundesLand instanceof HC_FR) {
				addFrench(result, cal, inputOptions);
			} else if (inputOptions.bundesLand instanceof HC_IT) {
				addItalian(result, cal, inputOptions);
			} else if (inputOptions.bundesLand instanceof HC_UK) {
				addBritish(result, cal, inputOptions);
			} else if (inputOptions.bundesLand instanceof HC_US) {
				addAmerican(result, cal, inputOptions);
			} else if (inputOptions.bundesLand instanceof HC_PL) {
				addPolish(result, cal, inputOptions);
			} else if (inputOptions.bundesLand instanceof HC_CZ) {
				addCzech(result, cal, inputOptions);
			}
		}
		// This must run after all holidays are added, because it skips days that already hold an
		// event. Otherwise a holiday on a free weekday would be listed twice.
		addFreeDayEvents(result, cal, inputOptions);
		// Free-day events are appended after the holidays, so the list is out of date order until
		// it is sorted.
		Collections.sort(result.events);
		return result;
	}
	
	/*
	 * adds an event for every day between year start and end whose weekday
	 * is one of the configured free days and which has no event yet
	 */
	
	private static void addFreeDayEvents(MfCalendar result, Calendar cal,
			HolidayCalendarOptions inputOptions) {
		
		cal.set(Calendar.YEAR, inputOptions.start);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// The formatter is local to this call, so it is never shared between threads. Weekday
		// names come out in the JVM default locale.
		SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");
		weekdayFormat.setTimeZone(TimeFormatter.ZONE);
		
		// The loop walks every day from 1 January of start through 31 December of end. If start is
		// after end, it adds nothing.
		while (cal.get(Calendar.YEAR) <= inputOptions.end) {
			int dayInWeek = cal.get(Calendar.DAY_OF_WEEK);
			// freeDays holds Calendar.DAY_OF_WEEK values, where Sunday is 1 and Saturday is 7.
			if (inputOptions.freeDays.contains(dayInWeek)) {
				// The lookup uses a moment one millisecond into the day rather than the midnight
				// boundary itself.
				if (!result.hasEventAtTime(cal.getTimeInMillis() + 1L, cal.getTimeZone())) {
					MfEvent nextEvent = new MfEvent(weekdayFormat.format(cal.getTime()),
							                cal.getTimeInMillis(), TimeFormatter.formatDate(cal.getTimeInMillis()), true, result);
					nextEvent.isWeekdayInHolidayCalendar = true;
					result.events.add(nextEvent);
				}
				
			}
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
	}
	
}
