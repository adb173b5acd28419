/*
 * Builds a calendar of holiday events for one selected region over a range of years, with optional
 * recurring free weekdays added on top. createCalendar clamps the year range to the Easter table
 * and walks the years with one shared UTC Calendar, reset to January 1 each year. It hands that
 * Calendar to the add…Holidays method that matches the region's runtime type. Each of those
 * methods moves the same Calendar with set and add calls and takes its movable feasts from that
 * year's Easter Sunday in easterDates. addFreeDays then adds weekday entries on days without an
 * event, and the events are sorted before return. isInRegion and isNotInRegion gate single
 * holidays by region, and getRegionsByName lists the selectable regions per type, sorted by label.
 */
package com.selrenix.rest.calendar.holiday;

import com.google.common.collect.Lists;
import com.selrenix.rest.i18n.Messages;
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
import com.selrenix.rest.mfdata.calendar.LabeledValue;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Serializable;
import com.selrenix.tools.DateUtils2;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Holds only static members: the Easter table filled in the static initializer is the single piece
 * of shared state, and every calendar build reads it without changing it.
 */
public class HolidayCalendars {

	/**
	 * Maps a year to its Easter Sunday. Every movable feast is derived from this entry, so its key
	 * range (2010 through 2051, 42 entries) is also the range of years the holiday methods can
	 * handle.
	 */
	private static final HashMap<Integer, EasterDate> easterDates = new HashMap<Integer, EasterDate>();

	/**
	 * Day and month of one Easter Sunday. month is zero-based, because it is passed straight to
	 * Calendar.set(Calendar.MONTH, …).
	 */
	private static class EasterDate {

		int month;

		int day;

		/**
		 * The constructor takes the day first and the month second. new EasterDate(4, 3) therefore
		 * means day 4 of Calendar month 3.
		 */
		public EasterDate(int day, int month) {
			this.month = month;
			this.day = day;
		}
	}

	static {

		// Traced through the lookups below: the 2010 entry (4, 3) becomes day 4 of Calendar month
		// 3, which is April 4, 2010. The 2013 entry (31, 2) becomes March 31.
		easterDates.put(2010, new EasterDate(4, 3));
		easterDates.put(2011, new EasterDate(24, 3));
		easterDates.put(2012, new EasterDate(8, 3));
		easterDates.put(2013, new EasterDate(31, 2));
		easterDates.put(2014, new EasterDate(20, 3));
		easterDates.put(2015, new EasterDate(5, 3));
		easterDates.put(2016, new EasterDate(27, 2));
		easterDates.put(2017, new EasterDate(16, 3));
		easterDates.put(2018, new EasterDate(1, 3));
		easterDates.put(2019, new EasterDate(21, 3));
		easterDates.put(2020, new EasterDate(12, 3));
		easterDates.put(2021, new EasterDate(4, 3));
		easterDates.put(2022, new EasterDate(17, 3));
		easterDates.put(2023, new EasterDate(9, 3));
		easterDates.put(2024, new EasterDate(31, 2));
		easterDates.put(2025, new EasterDate(20, 3));
		easterDates.put(2026, new EasterDate(5, 3));
		easterDates.put(2027, new EasterDate(28, 2));
		easterDates.put(2028, new EasterDate(16, 3));
		easterDates.put(2029, new EasterDate(1, 3));
		easterDates.put(2030, new EasterDate(21, 3));
		easterDates.put(2031, new EasterDate(13, 3));
		easterDates.put(2032, new EasterDate(28, 2));
		easterDates.put(2033, new EasterDate(17, 3));
		easterDates.put(2034, new EasterDate(9, 3));
		easterDates.put(2035, new EasterDate(25, 2));
		easterDates.put(2036, new EasterDate(13, 3));
		easterDates.put(2037, new EasterDate(5, 3));
		easterDates.put(2038, new EasterDate(25, 3));
		easterDates.put(2039, new EasterDate(10, 3));
		easterDates.put(2040, new EasterDate(1, 3));
		easterDates.put(2041, new EasterDate(21, 3));
		easterDates.put(2042, new EasterDate(6, 3));
		easterDates.put(2043, new EasterDate(29, 2));
		easterDates.put(2044, new EasterDate(17, 3));
		easterDates.put(2045, new EasterDate(9, 3));
		easterDates.put(2046, new EasterDate(25, 2));
		easterDates.put(2047, new EasterDate(14, 3));
		easterDates.put(2048, new EasterDate(5, 3));
		easterDates.put(2049, new EasterDate(18, 3));
		easterDates.put(2050, new EasterDate(10, 3));
		// This last key is what latestYear returns. createCalendar hard-codes the same 2010 and
		// 2051 bounds, so adding years here also means widening those clamps.
		easterDates.put(2051, new EasterDate(2, 3));

	}

	/**
	 * Copies the key set into a list, sorts it ascending and returns the first element, which is
	 * 2010 with this table. The map is filled in the static initializer before any call can reach
	 * it, so get(0) does not hit an empty list.
	 */
	public static int earliestYear() {
		List<Integer> years = Lists.newArrayList(easterDates.keySet());
		Collections.sort(years);
		return years.get(0);
	}

	/**
	 * Same copy and sort as earliestYear, but returns the last element, which is 2051 with this
	 * table.
	 */
	public static int latestYear() {
		List<Integer> years = Lists.newArrayList(easterDates.keySet());
		Collections.sort(years);
		return years.get(years.size() - 1);
	}

	/**
	 * Entry point. Note that it mutates the start and end of the options it is given. Holidays for
	 * all years are appended first and free weekdays after, because the free-day pass must see the
	 * holidays in order to skip those dates.
	 */
	public static MfCalendar createCalendar(HolidayCalendarOptions options) {

		MfCalendar cal = new MfCalendar();
		// The calendar's name is the extended label of the selected region, not of its parent
		// type.
		cal.name = options.bundesLand.getExtendedLabel();

		// easterDates.get returns null for a year outside the table, and every holiday method
		// dereferences easter.month, which would throw a NullPointerException. Raising start keeps
		// the loop inside the table, so a request for 2005–2012 becomes 2010–2012.
		if (options.start < 2010) {
			options.start = 2010;
		}

		// This upper clamp mirrors the lower one: an end of 2060 becomes 2051, the last year with
		// an Easter entry.
		if (options.end > 2051) {
			options.end = 2051;
		}

		// One Calendar is shared by every helper call. Each helper leaves it wherever its last
		// holiday ended, sometimes shifted to a later December day, so the loop must reposition it
		// before the next year.
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

		int aktYear = options.start;

		// If start is still greater than end after clamping, this loop never runs. addFreeDays
		// then also adds nothing, and an empty, named calendar is returned.
		while (aktYear <= options.end) {

			// The year is set first and then DAY_OF_YEAR, MONTH and DAY_OF_MONTH are all set to
			// the first day of January. Every holiday method records its New Year entry straight
			// from the incoming position, so it relies on this reset.
			calendar.set(Calendar.YEAR,aktYear);
			DateUtils2.normalize(calendar);
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			calendar.set(Calendar.DAY_OF_MONTH, 1);

			// The first instanceof test that matches picks the method. A region whose type matches
			// none of these branches gets no holidays, only the free weekdays added later.
			if (options.bundesLand instanceof HC_DE) {
				addGermanHolidays(cal, calendar, options);
			} else if (options.bundesLand instanceof HC_AT) {
				addAustrianHolidays(cal, calendar, options);
			} else if (options.bundesLand instanceof HC_NL) {
				addDutchHolidays(cal, calendar, options);
			} else if (options.bundesLand instanceof HC_BE) {
				addBelgianHolidays(cal, calendar, options);
			} else if (options.bundesLand instanceof HC_LU) {
				addLuxembourgHolidays(cal, calendar, options);
			} else if (options.bundesLand instanceof HC_CH) {
				addSwissHolidays(cal, calendar, options);
			} else if (options.bundesLand instanceof HC_FR) {
				addFrenchHolidays(cal, calendar, options);
			} else if (options.bundesLand instanceof HC_IT) {
				addItalianHolidays(cal, calendar, options);
			} else if (options.bundesLand instanceof HC_UK) {
				addUkHolidays(cal, calendar, options);
			} else if (options.bundesLand instanceof HC_US) {
				addUsHolidays(cal, calendar, options);
			} else if (options.bundesLand instanceof HC_PL) {
				addPolishHolidays(cal, calendar, options);
			} else if (options.bundesLand instanceof HC_CZ) {
				addCzechHolidays(cal, calendar, options);
			}

			aktYear++;
		}

		// This runs once, after the year loop, so its duplicate check sees every holiday of every
		// year already in cal.events.
		addFreeDays(cal, calendar, options);

		// Events are appended year by year in the order each helper creates them, with free days
		// last. The list is therefore unordered until this sort, which uses MfEvent's natural
		// ordering.
		Collections.sort(cal.events);

		return cal;
	}

	/**
	 * Adds one event per day whose weekday is in options.freeDays, across all years from start
	 * through end, skipping days that already carry an event.
	 */
	private static void addFreeDays(MfCalendar cal, Calendar calendar, HolidayCalendarOptions options) {

		// Repositions the shared Calendar to January 1 of the first year. Fields other than year,
		// month and day keep whatever values the holiday pass left behind.
		calendar.set(Calendar.YEAR, options.start);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// The "EEEE" pattern writes the full weekday name in the default locale. With the German
		// default that main sets, a Saturday title is "Samstag".
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
		formatter.setTimeZone(DateUtils2.timeZone);

		// Steps one day at a time until the year passes end. For start = end = 2016 this runs 366
		// times and stops on January 1, 2017.
		while (calendar.get(Calendar.YEAR) <= options.end) {

			// dw is a Calendar weekday constant (SUNDAY = 1 … SATURDAY = 7). freeDays must
			// therefore hold the same constants, as main passes Calendar.SATURDAY and
			// Calendar.SUNDAY.
			int dw = calendar.get(Calendar.DAY_OF_WEEK);

			if (options.freeDays.contains(dw)) {

				// Nicht doppelt Freie Tage eintragen
				if (!cal.hasEventAt(calendar.getTimeInMillis() + 1L, calendar.getTimeZone())) {

					// The probe just above asks for an event one millisecond after this day's
					// start instant. If a holiday already covers the day, no weekday entry is
					// created, so a Sunday holiday stays a single entry.
					MfEvent mfEvent = new MfEvent(formatter.format(calendar.getTime()), calendar.getTimeInMillis(),
							DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal);

					// The flag separates these generated weekday entries from real holidays for
					// code that reads the events.
					mfEvent.isWeekdayInHolidayCalendar = true;

					cal.events.add(mfEvent);
				}
			}
			// Adding to DAY_OF_YEAR rolls over into the next year on December 31. That rollover is
			// what ends the loop.
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
	}

	/**
	 * Precondition: the Calendar stands on January 1 of a year with an Easter entry. Nationwide
	 * holidays are always added; regional ones are gated by isInRegion on the selected state. The
	 * Easter-based dates are reached by chained relative adds, so the order of those steps
	 * matters.
	 */
	private static void addGermanHolidays(MfCalendar cal, Calendar calendar, HolidayCalendarOptions options) {

		// Neujahr
		cal.events.add(new MfEvent(Messages.get("Neujahr"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Heilige drei Koenige
		calendar.set(Calendar.DAY_OF_MONTH, 6);
		// The Calendar moves to January 6 whatever the region; only the event itself is
		// conditional, and here only for these three states.
		if (isInRegion(options, HC_DE.BadenWuerttemberg, HC_DE.Bayern, HC_DE.SachsenAnhalt)) {
			cal.events.add(new MfEvent(Messages.get("HeiligeDreiKoenige"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Internationaler Frauentag ab 2019
		if (calendar.get(Calendar.YEAR) >= 2019) {
			// Before 2019 this block is skipped and the Calendar stays on January 6. That is
			// harmless, because the Easter lookup only reads the year and the next steps set month
			// and day explicitly.
			calendar.set(Calendar.MONTH, Calendar.MARCH);
			calendar.set(Calendar.DAY_OF_MONTH, 8);
			if (isInRegion(options, HC_DE.Berlin)) {
				cal.events.add(new MfEvent(Messages.get("Frauentag"), calendar.getTimeInMillis(),
						DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
			}
		}

		// Looked up by the Calendar's current year, which the caller set. Within the clamped range
		// the lookup returns an entry.
		EasterDate easter = easterDates.get(calendar.get(Calendar.YEAR));

		// Ostersonntag
		calendar.set(Calendar.MONTH, easter.month);
		calendar.set(Calendar.DAY_OF_MONTH, easter.day);
		// Easter Sunday itself is recorded only for Brandenburg; the Calendar still ends up on it
		// for the chain that follows.
		if (isInRegion(options, HC_DE.Brandenburg)) {
			cal.events.add(new MfEvent(Messages.get("Ostersonntag"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Karfreitag
		calendar.add(Calendar.DAY_OF_MONTH, -2);
		// Good Friday is Easter −2. Every later movable feast is an add relative to the previous
		// position. For 2010 (Easter April 4) the chain gives April 2, April 5, May 13, May 23,
		// May 24 and June 3. Reordering or removing a step shifts every following date.
		cal.events.add(new MfEvent(Messages.get("Karfreitag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Adding 3 from Good Friday gives Easter +1, the Monday after Easter.
		calendar.add(Calendar.DAY_OF_MONTH, 3);
		// Ostermontag - in ganz Deutschland ein Feiertag
		cal.events.add(new MfEvent(Messages.get("Ostermontag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Christi Himmelfahrt
		calendar.add(Calendar.DAY_OF_MONTH, 38);
		// Adding 38 from Easter Monday gives Easter +39, always a Thursday: May 13 in 2010.
		cal.events.add(new MfEvent(Messages.get("Christihimmelfahrt"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Pfingstsonntag
		calendar.add(Calendar.DAY_OF_MONTH, 10);
		// Adding 10 more gives Easter +49, the Sunday seven weeks after Easter. It is recorded
		// only for Brandenburg.
		if (isInRegion(options, HC_DE.Brandenburg)) {
			cal.events.add(new MfEvent(Messages.get("Pfingstsonntag"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Pfingstmontag - in ganz Deutschland ein Feiertag
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		// Adding 1 gives Easter +50, the following Monday, which is added for every state.
		cal.events.add(new MfEvent(Messages.get("Pfingstmontag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Fronleichnam 
		calendar.add(Calendar.DAY_OF_MONTH, 10);
		// Adding 10 from that Monday gives Easter +60, a Thursday: June 3 in 2010. This is the
		// last relative step; everything after it sets month and day explicitly.
		if (isInRegion(options, HC_DE.BadenWuerttemberg, HC_DE.Bayern, HC_DE.Hessen, HC_DE.NordrheinWestfalen, HC_DE.RheinlandPfalz,
				HC_DE.Saarland)) {
			cal.events.add(new MfEvent(Messages.get("Fronleichnam"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Same date for Sachsen and Thüringen, but the second string argument carries a
		// "Landkreisabhaengig" description, marking it as not state-wide.
		if (isInRegion(options, HC_DE.Sachsen, HC_DE.Thueringen)) {
			cal.events.add(new MfEvent(Messages.get("Fronleichnam"), Messages.get("Landkreisabhaengig"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Tag der Arbeit - in ganz Deutschland ein Feiertag
		calendar.set(Calendar.MONTH, Calendar.MAY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// The Calendar jumps from early June back to May 1 here. That is fine because the events
		// are sorted at the end of createCalendar, not kept in insertion order.
		cal.events.add(new MfEvent(Messages.get("TagDerArbeit"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// The month and day are set before the Bayern check. The title is the literal
		// "AugsburgerFriedensfest" rather than a Messages key, so it is not looked up like the
		// other titles; only the description is.
		calendar.set(Calendar.MONTH, Calendar.AUGUST);
		calendar.set(Calendar.DAY_OF_MONTH, 8);
		if (isInRegion(options, HC_DE.Bayern)) {
			// Augsburg Friedensfest
			cal.events.add(new MfEvent("AugsburgerFriedensfest", Messages.get("NurInAugsburg"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
		calendar.set(Calendar.MONTH, Calendar.AUGUST);
		calendar.set(Calendar.DAY_OF_MONTH, 15);
		// Mariae Himmelfahrt
		if (isInRegion(options, HC_DE.Bayern)) {
			// Bayern gets this holiday with a "Landkreisabhaengig" description and Saarland gets
			// it without one. A single region matches at most one of the two checks.
			cal.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"), Messages.get("Landkreisabhaengig"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		if (isInRegion(options, HC_DE.Saarland)) {
			cal.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
		// Tag der Deutschen Einheit
		calendar.set(Calendar.MONTH, Calendar.OCTOBER);
		calendar.set(Calendar.DAY_OF_MONTH, 3);
		// Added for every state regardless of region.
		cal.events.add(new MfEvent(Messages.get("TagDerDeutschenEinheit"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Reformationstag (2017 freier Tag in gesamt Deutschland)
		calendar.set(Calendar.DAY_OF_MONTH, 31);
		// In 2017 every German region receives this entry. In other years only the five states
		// listed in the else branch do.
		if (calendar.get(Calendar.YEAR) == 2017) {
			cal.events.add(new MfEvent(Messages.get("Reformationstag"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		} else {
			if (isInRegion(options, HC_DE.Brandenburg, HC_DE.MecklenburgVorpommern, HC_DE.Sachsen, HC_DE.SachsenAnhalt,
					HC_DE.Thueringen)) {
				cal.events.add(new MfEvent(Messages.get("Reformationstag"), calendar.getTimeInMillis(),
						DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
			}
		}

		// Allerheiligen
		calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Only the five listed states get November 1.
		if (isInRegion(options, HC_DE.BadenWuerttemberg, HC_DE.Bayern, HC_DE.NordrheinWestfalen, HC_DE.RheinlandPfalz,
				HC_DE.Saarland)) {
			cal.events.add(new MfEvent(Messages.get("Allerheiligen"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Bus- und Bettag
		calendar.set(Calendar.DAY_OF_MONTH, 22);
		// Gehe zurueck zum Mittwoch
		while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
			// Walks back from November 22 to the first Wednesday, which always lands between
			// November 16 and 22. For 2016, November 22 is a Tuesday, so six steps back give
			// Wednesday, November 16.
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}

		// Recorded only for Sachsen, although the date is computed for every region.
		if (isInRegion(options, HC_DE.Sachsen)) {
			cal.events.add(new MfEvent(Messages.get("BussUndBettag"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// 1.Weihnachtstag - in ganz Deutschland ein Feiertag
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		// Both Christmas days are added for all states, with no region check.
		calendar.set(Calendar.DAY_OF_MONTH, 25);
		cal.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 2. Weihnachtstag - in ganz Deutschland ein Feiertag
		calendar.set(Calendar.DAY_OF_MONTH, 26);
		cal.events.add(new MfEvent(Messages.get("ZweiterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

	}

	/**
	 * Adds the same set for every region of this type; options is not consulted. The Easter chain
	 * follows the same relative steps as the German method.
	 */
	private static void addAustrianHolidays(MfCalendar cal, Calendar calendar, HolidayCalendarOptions options) {
		// Neujahr
		cal.events.add(new MfEvent(Messages.get("Neujahr"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Heilige drei Koenige
		calendar.set(Calendar.DAY_OF_MONTH, 6);
		// January 6 is added unconditionally here, unlike the German method.
		cal.events.add(new MfEvent(Messages.get("HeiligeDreiKoenige"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		EasterDate easter = easterDates.get(calendar.get(Calendar.YEAR));

		// Karfreitag
		calendar.set(Calendar.MONTH, easter.month);
		calendar.set(Calendar.DAY_OF_MONTH, easter.day);
		// The −2 and +3 steps together leave the Calendar on Easter +1, so the first Easter-based
		// entry recorded here is Easter Monday.
		calendar.add(Calendar.DAY_OF_MONTH, -2);

		calendar.add(Calendar.DAY_OF_MONTH, 3);
		// Ostermontag - in Oesterreich ein Feiertag
		cal.events.add(new MfEvent(Messages.get("Ostermontag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Christi Himmelfahrt
		calendar.add(Calendar.DAY_OF_MONTH, 38);
		// Easter +39 from the running position.
		cal.events.add(new MfEvent(Messages.get("Christihimmelfahrt"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Pfingstmontag - in Oesterreich ein Feiertag
		calendar.add(Calendar.DAY_OF_MONTH, 10);
		// The +10 and +1 together move from Easter +39 to Easter +50, the Monday after the seventh
		// Sunday after Easter.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		cal.events.add(new MfEvent(Messages.get("Pfingstmontag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Fronleichnam
		calendar.add(Calendar.DAY_OF_MONTH, 10);
		// Easter +60, the Thursday ten days after that Monday.
		cal.events.add(new MfEvent(Messages.get("Fronleichnam"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Staatsfeiertag
		calendar.set(Calendar.MONTH, Calendar.MAY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// The Calendar jumps back from June to May 1. Order is restored later by the sort in
		// createCalendar.
		cal.events.add(new MfEvent(Messages.get("Staatsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Mariae Himmelfahrt
		calendar.set(Calendar.MONTH, Calendar.AUGUST);
		calendar.set(Calendar.DAY_OF_MONTH, 15);
		cal.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// National Feiertag
		calendar.set(Calendar.MONTH, Calendar.OCTOBER);
		calendar.set(Calendar.DAY_OF_MONTH, 26);
		// October 26 is a fixed date, added every year.
		cal.events.add(new MfEvent(Messages.get("Nationalfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Allerheiligen
		calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		cal.events.add(new MfEvent(Messages.get("Allerheiligen"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Mariae Empfaengnis
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 8);
		// December 8 is added unconditionally.
		cal.events.add(new MfEvent(Messages.get("MariaEmpfaengnis"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 1.Weihnachtstag - in ganz Oesterreich ein Feiertag
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 25);
		cal.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 2. Weihnachtstag - in ganz Oesterreich ein Feiertag
		calendar.set(Calendar.DAY_OF_MONTH, 26);
		cal.events.add(new MfEvent(Messages.get("ZweiterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
	}

	/**
	 * Adds the same entries for every region of this type. Both Easter Sunday and the following
	 * Sunday-based feast are recorded, besides the Mondays.
	 */
	private static void addDutchHolidays(MfCalendar cal, Calendar calendar, HolidayCalendarOptions options) {
		// Neujahr
		cal.events.add(new MfEvent(Messages.get("Neujahr"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		EasterDate easter = easterDates.get(calendar.get(Calendar.YEAR));

		// Karfreitag
		calendar.set(Calendar.MONTH, easter.month);
		calendar.set(Calendar.DAY_OF_MONTH, easter.day);
		calendar.add(Calendar.DAY_OF_MONTH, -2);

		// Good Friday (Easter −2) carries a "Landkreisabhaengig" description, marking it as not
		// nationwide.
		cal.events.add(new MfEvent(Messages.get("Karfreitag"), Messages.get("Landkreisabhaengig"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		calendar.add(Calendar.DAY_OF_MONTH, 3);
		// Ostermontag
		cal.events.add(new MfEvent(Messages.get("Ostermontag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Christi Himmelfahrt
		calendar.add(Calendar.DAY_OF_MONTH, 38);
		// Easter +39, reached by +3 and then +38 from Good Friday.
		cal.events.add(new MfEvent(Messages.get("Christihimmelfahrt"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		calendar.add(Calendar.DAY_OF_MONTH, 10);
		// Pfingstsonntag
		cal.events.add(new MfEvent(Messages.get("Pfingstsonntag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		calendar.add(Calendar.DAY_OF_MONTH, 1);
		// Pfingstmontag
		cal.events.add(new MfEvent(Messages.get("Pfingstmontag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Koningsdag
		calendar.set(Calendar.MONTH, Calendar.APRIL);
		// The month is set to April right before the day, with no get in between. A leftover day
		// from late May or June therefore cannot roll into the next month before day 27 is
		// applied.
		calendar.set(Calendar.DAY_OF_MONTH, 27);
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			// April 27 falling on a Sunday moves the entry one day earlier. In 2014, April 27 was
			// a Sunday, so the entry is dated Saturday, April 26.
			calendar.set(Calendar.DAY_OF_MONTH, 26);
		}
		// The title is a literal string, not a Messages key.
		cal.events.add(new MfEvent("Koningsdag", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 1.Weihnachtstag
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 25);
		cal.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 2. Weihnachtstag
		calendar.set(Calendar.DAY_OF_MONTH, 26);
		cal.events.add(new MfEvent(Messages.get("ZweiterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
	}

	/**
	 * Same nationwide pattern. Easter Sunday itself is recorded here, and only the first Christmas
	 * day is added at the end.
	 */
	private static void addBelgianHolidays(MfCalendar cal, Calendar calendar, HolidayCalendarOptions options) {
		// Neujahr
		cal.events.add(new MfEvent(Messages.get("Neujahr"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		EasterDate easter = easterDates.get(calendar.get(Calendar.YEAR));

		// Ostersonntag
		calendar.set(Calendar.MONTH, easter.month);
		calendar.set(Calendar.DAY_OF_MONTH, easter.day);
		// Easter Sunday is recorded before the chain moves on.
		cal.events.add(new MfEvent(Messages.get("Ostersonntag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Karfreitag
		calendar.add(Calendar.DAY_OF_MONTH, -2);
		// The −2 and +3 steps net one day, which lands on Easter Monday.
		calendar.add(Calendar.DAY_OF_MONTH, 3);
		// Ostermontag
		cal.events.add(new MfEvent(Messages.get("Ostermontag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Christi Himmelfahrt
		calendar.add(Calendar.DAY_OF_MONTH, 38);
		cal.events.add(new MfEvent(Messages.get("Christihimmelfahrt"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Easter +49 after +38 and +10, recorded as the Sunday entry.
		calendar.add(Calendar.DAY_OF_MONTH, 10);
		// Pfingstsonntag
		cal.events.add(new MfEvent(Messages.get("Pfingstsonntag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		calendar.add(Calendar.DAY_OF_MONTH, 1);
		// Pfingstmontag - in Belgien ein Feiertag
		cal.events.add(new MfEvent(Messages.get("Pfingstmontag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Tag der Arbeit - in Belgien ein Feiertag
		calendar.set(Calendar.MONTH, Calendar.MAY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		cal.events.add(new MfEvent(Messages.get("TagDerArbeit"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// National Feiertag
		calendar.set(Calendar.MONTH, Calendar.JULY);
		calendar.set(Calendar.DAY_OF_MONTH, 21);
		// July 21 is a fixed date, added every year.
		cal.events.add(new MfEvent(Messages.get("Nationalfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Mariae Himmelfahrt
		calendar.set(Calendar.MONTH, Calendar.AUGUST);
		calendar.set(Calendar.DAY_OF_MONTH, 15);
		cal.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Allerheiligen
		calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		cal.events.add(new MfEvent(Messages.get("Allerheiligen"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Armistice Day
		calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 11);
		// "Armistice Day" is a literal title, so it is not localized through Messages, unlike the
		// surrounding entries.
		cal.events.add(new MfEvent("Armistice Day", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 1.Weihnachtstag
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 25);
		// Unlike the neighbouring methods, no December 26 entry follows here.
		cal.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
	}

	/**
	 * Nationwide set with no region checks. The Easter chain is the same sequence of relative
	 * adds.
	 */
	private static void addLuxembourgHolidays(MfCalendar cal, Calendar calendar, HolidayCalendarOptions options) {
		// Neujahr
		cal.events.add(new MfEvent(Messages.get("Neujahr"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		EasterDate easter = easterDates.get(calendar.get(Calendar.YEAR));

		// Karfreitag
		calendar.set(Calendar.MONTH, easter.month);
		calendar.set(Calendar.DAY_OF_MONTH, easter.day);
		calendar.add(Calendar.DAY_OF_MONTH, -2);

		// Net +1 from Easter Sunday gives Easter Monday.
		calendar.add(Calendar.DAY_OF_MONTH, 3);
		// Ostermontag
		cal.events.add(new MfEvent(Messages.get("Ostermontag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Christi Himmelfahrt
		calendar.add(Calendar.DAY_OF_MONTH, 38);
		cal.events.add(new MfEvent(Messages.get("Christihimmelfahrt"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		calendar.add(Calendar.DAY_OF_MONTH, 10);
		// The +10 and +1 together move from Easter +39 to Easter +50.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		// Pfingstmontag - in Luxemburg ein Feiertag
		cal.events.add(new MfEvent(Messages.get("Pfingstmontag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Tag der Arbeit - in Luxemburg ein Feiertag
		calendar.set(Calendar.MONTH, Calendar.MAY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		cal.events.add(new MfEvent(Messages.get("TagDerArbeit"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// National Feiertag
		calendar.set(Calendar.MONTH, Calendar.JUNE);
		// June 23 is a fixed date, added every year.
		calendar.set(Calendar.DAY_OF_MONTH, 23);
		cal.events.add(new MfEvent(Messages.get("Nationalfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Mariae Himmelfahrt
		calendar.set(Calendar.MONTH, Calendar.AUGUST);
		calendar.set(Calendar.DAY_OF_MONTH, 15);
		cal.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Allerheiligen
		calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		cal.events.add(new MfEvent(Messages.get("Allerheiligen"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 1.Weihnachtstag
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 25);
		cal.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 2. Weihnachtstag
		calendar.set(Calendar.DAY_OF_MONTH, 26);
		cal.events.add(new MfEvent(Messages.get("ZweiterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
	}

	/**
	 * Holidays differ per canton. Most days have several isInRegion lists: one plain entry, and
	 * others whose description key ("nGesetzlich", "Gemeindeabhaengig", "halbFeier", "nGesHalb")
	 * qualifies the entry. A canton in none of the lists gets nothing for that day; a canton in
	 * several lists would get one entry per list.
	 */
	private static void addSwissHolidays(MfCalendar cal, Calendar calendar, HolidayCalendarOptions options) {
		// Neujahr
		cal.events.add(new MfEvent(Messages.get("Neujahr"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 2. Januar
		calendar.set(Calendar.DAY_OF_MONTH, 2);
		// January 2. The three checks below attach no description, "nGesetzlich" and
		// "Gemeindeabhaengig" respectively.
		if (isInRegion(options, HC_CH.Bern, HC_CH.Thurgau, HC_CH.Waadt, HC_CH.Jura)) {
			cal.events.add(new MfEvent(Messages.get("Berchtoldstag"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
		if (isInRegion(options, HC_CH.Zuerich, HC_CH.Luzern, HC_CH.Obwalden, HC_CH.Glarus, HC_CH.Zug, HC_CH.Freiburg,
				HC_CH.Solothurn, HC_CH.Schaffhausen, HC_CH.Graubuenden, HC_CH.Neuenburg, HC_CH.Genf)) {
			cal.events.add(new MfEvent(Messages.get("Berchtoldstag"), Messages.get("nGesetzlich"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
		if (isInRegion(options, HC_CH.Aargau)) {
			cal.events.add(new MfEvent(Messages.get("Berchtoldstag"), Messages.get("Gemeindeabhaengig"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// 6. Januar
		calendar.set(Calendar.DAY_OF_MONTH, 6);
		// January 6 is plain for three cantons and qualified as "Gemeindeabhaengig" for
		// Graubuenden.
		if (isInRegion(options, HC_CH.Uri, HC_CH.Schwyz, HC_CH.Tessin)) {
			cal.events.add(new MfEvent(Messages.get("HeiligeDreiKoenige"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
		if (isInRegion(options, HC_CH.Graubuenden)) {
			cal.events.add(new MfEvent(Messages.get("HeiligeDreiKoenige"), Messages.get("Gemeindeabhaengig"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// 19. Maerz Josephstag
		calendar.set(Calendar.MONTH, Calendar.MARCH);
		calendar.set(Calendar.DAY_OF_MONTH, 19);
		// March 19. The Calendar moves here before the Easter lookup, which only reads the year.
		if (isInRegion(options, HC_CH.Uri, HC_CH.Schwyz, HC_CH.Nidwalden, HC_CH.Tessin, HC_CH.Wallis)) {
			cal.events.add(new MfEvent(Messages.get("Josefstag"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
		if (isInRegion(options, HC_CH.Luzern, HC_CH.Zug, HC_CH.Graubuenden)) {
			cal.events.add(new MfEvent(Messages.get("Josefstag"), Messages.get("Gemeindeabhaengig"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		EasterDate easter = easterDates.get(calendar.get(Calendar.YEAR));

		// Karfreitag
		calendar.set(Calendar.MONTH, easter.month);
		calendar.set(Calendar.DAY_OF_MONTH, easter.day);
		// Good Friday, Easter −2.
		calendar.add(Calendar.DAY_OF_MONTH, -2);
		// Ausser im Tessin und Wallis
		if (isNotInRegion(options, HC_CH.Tessin, HC_CH.Wallis)) {
			cal.events.add(new MfEvent(Messages.get("Karfreitag"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Adding 3 from Good Friday gives Easter Monday; the three checks below split the cantons
		// into plain, "Gemeindeabhaengig" and "nGesetzlich".
		calendar.add(Calendar.DAY_OF_MONTH, 3);
		// Ostermontag
		if (isInRegion(options, HC_CH.Zuerich, HC_CH.Bern, HC_CH.Uri, HC_CH.Schwyz, HC_CH.Glarus, HC_CH.BaselStadt, HC_CH.BaselLandschaft,
				HC_CH.Schaffhausen, HC_CH.AppenzellAusserrhoden, HC_CH.AppenzellInnerrhoden, HC_CH.StGallen, HC_CH.Graubuenden,
				HC_CH.Thurgau, HC_CH.Tessin, HC_CH.Waadt, HC_CH.Genf, HC_CH.Jura)) {
			cal.events.add(new MfEvent(Messages.get("Ostermontag"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
		if (isInRegion(options, HC_CH.Solothurn, HC_CH.Aargau)) {
			cal.events.add(new MfEvent(Messages.get("Ostermontag"), Messages.get("Gemeindeabhaengig"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
		if (isInRegion(options, HC_CH.Luzern, HC_CH.Obwalden, HC_CH.Nidwalden, HC_CH.Zug, HC_CH.Freiburg, HC_CH.Neuenburg)) {
			cal.events.add(new MfEvent(Messages.get("Ostermontag"), Messages.get("nGesetzlich"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Auffahrt
		calendar.add(Calendar.DAY_OF_MONTH, 38);
		// Easter +39, added for every canton without a region check.
		cal.events.add(new MfEvent(Messages.get("Auffahrt"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Pfingstmontag
		calendar.add(Calendar.DAY_OF_MONTH, 10);
		// The +10 and +1 land on Easter +50. The canton lists for this Monday are the same three
		// lists used for Easter Monday.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		if (isInRegion(options, HC_CH.Zuerich, HC_CH.Bern, HC_CH.Uri, HC_CH.Schwyz, HC_CH.Glarus, HC_CH.BaselStadt,
				HC_CH.BaselLandschaft, HC_CH.Schaffhausen, HC_CH.AppenzellAusserrhoden, HC_CH.AppenzellInnerrhoden,
				HC_CH.StGallen, HC_CH.Graubuenden, HC_CH.Thurgau, HC_CH.Tessin, HC_CH.Waadt, HC_CH.Genf, HC_CH.Jura)) {
			cal.events.add(new MfEvent(Messages.get("Pfingstmontag"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
		if (isInRegion(options, HC_CH.Solothurn, HC_CH.Aargau)) {
			cal.events.add(new MfEvent(Messages.get("Pfingstmontag"), Messages.get("Gemeindeabhaengig"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
		if (isInRegion(options, HC_CH.Luzern, HC_CH.Obwalden, HC_CH.Nidwalden, HC_CH.Zug, HC_CH.Freiburg, HC_CH.Neuenburg)) {
			cal.events.add(new MfEvent(Messages.get("Pfingstmontag"), Messages.get("nGesetzlich"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Fronleichnam
		calendar.add(Calendar.DAY_OF_MONTH, 10);
		// Easter +60, the Thursday ten days after that Monday.
		if (isInRegion(options, HC_CH.Luzern, HC_CH.Uri, HC_CH.Schwyz, HC_CH.Obwalden, HC_CH.Nidwalden, HC_CH.Zug,
				HC_CH.AppenzellInnerrhoden, HC_CH.Tessin, HC_CH.Wallis, HC_CH.Jura)) {
			cal.events.add(new MfEvent(Messages.get("Fronleichnam"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
		if (isInRegion(options, HC_CH.Freiburg, HC_CH.Solothurn, HC_CH.BaselLandschaft, HC_CH.Graubuenden, HC_CH.Aargau, HC_CH.Neuenburg)) {
			cal.events.add(new MfEvent(Messages.get("Fronleichnam"), Messages.get("Gemeindeabhaengig"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// 1. Mai
		calendar.set(Calendar.MONTH, Calendar.MAY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// The Calendar is back on May 1. Besides a plain entry there are a "halbFeier" variant and
		// an "nGesHalb" variant for Aargau.
		if (isInRegion(options, HC_CH.Zuerich, HC_CH.BaselStadt, HC_CH.BaselLandschaft, HC_CH.Schaffhausen, HC_CH.Thurgau, HC_CH.Tessin,
				HC_CH.Neuenburg, HC_CH.Jura)) {
			cal.events.add(new MfEvent(Messages.get("TagDerArbeit"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
		if (isInRegion(options, HC_CH.Freiburg, HC_CH.Solothurn)) {
			cal.events.add(new MfEvent(Messages.get("TagDerArbeit"), Messages.get("halbFeier"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
		if (isInRegion(options, HC_CH.Aargau)) {
			cal.events.add(new MfEvent(Messages.get("TagDerArbeit"), Messages.get("nGesHalb"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Bundesfeier
		calendar.set(Calendar.MONTH, Calendar.AUGUST);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// August 1 is added for every canton.
		cal.events.add(new MfEvent(Messages.get("Bundesfeier"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 15. August Mariae Himmelfahrt
		calendar.set(Calendar.MONTH, Calendar.AUGUST);
		calendar.set(Calendar.DAY_OF_MONTH, 15);
		if (isInRegion(options, HC_CH.Luzern, HC_CH.Uri, HC_CH.Schwyz, HC_CH.Obwalden, HC_CH.Nidwalden, HC_CH.Zug,
				HC_CH.AppenzellInnerrhoden, HC_CH.Tessin, HC_CH.Wallis, HC_CH.Jura)) {
			// August 15, plain for the first list and "Gemeindeabhaengig" for the second.
			cal.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
		if (isInRegion(options, HC_CH.Freiburg, HC_CH.Solothurn, HC_CH.BaselLandschaft, HC_CH.Graubuenden, HC_CH.Aargau)) {
			cal.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"), Messages.get("Gemeindeabhaengig"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Allerheiligen
		calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		if (isInRegion(options, HC_CH.Luzern, HC_CH.Uri, HC_CH.Schwyz, HC_CH.Obwalden, HC_CH.Nidwalden, HC_CH.StGallen,
				HC_CH.Glarus, HC_CH.Zug, HC_CH.AppenzellInnerrhoden, HC_CH.Tessin, HC_CH.Wallis, HC_CH.Jura)) {
			// November 1, plain for twelve cantons and "Gemeindeabhaengig" for four.
			cal.events.add(new MfEvent(Messages.get("Allerheiligen"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
		if (isInRegion(options, HC_CH.Freiburg, HC_CH.Solothurn, HC_CH.Graubuenden, HC_CH.Aargau)) {
			cal.events.add(new MfEvent(Messages.get("Allerheiligen"), Messages.get("Gemeindeabhaengig"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Mariae Empfaengung
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 8);
		if (isInRegion(options, HC_CH.Luzern, HC_CH.Uri, HC_CH.Schwyz, HC_CH.Obwalden, HC_CH.Nidwalden, HC_CH.Zug,
				HC_CH.AppenzellInnerrhoden, HC_CH.Tessin, HC_CH.Wallis)) {
			// December 8, split in the same way.
			cal.events.add(new MfEvent(Messages.get("MariaEmpfaengnis"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
		if (isInRegion(options, HC_CH.Freiburg, HC_CH.Solothurn, HC_CH.Graubuenden, HC_CH.Aargau)) {
			cal.events.add(new MfEvent(Messages.get("MariaEmpfaengnis"), Messages.get("Gemeindeabhaengig"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// 25. Dezember
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 25);
		// Added for every canton under the key "Weihnachtstag" rather than the
		// "ErsterWeihnachtsfeiertag" key used by the other methods.
		cal.events.add(new MfEvent(Messages.get("Weihnachtstag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// December 26 is plain for the first list and "nGesetzlich" for the four cantons in the
		// second.
		calendar.set(Calendar.DAY_OF_MONTH, 26);
		// Stephanstag
		if (isInRegion(options, HC_CH.Zuerich, HC_CH.Bern, HC_CH.Luzern, HC_CH.Schwyz, HC_CH.Glarus, HC_CH.BaselStadt,
				HC_CH.BaselLandschaft, HC_CH.Schaffhausen, HC_CH.StGallen, HC_CH.Graubuenden, HC_CH.Thurgau,
				HC_CH.Tessin, HC_CH.Uri, HC_CH.AppenzellAusserrhoden, HC_CH.AppenzellInnerrhoden, HC_CH.Aargau)) {
			cal.events.add(new MfEvent(Messages.get("Stephanstag"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
		if (isInRegion(options, HC_CH.Obwalden, HC_CH.Nidwalden, HC_CH.Zug, HC_CH.Freiburg)) {
			cal.events.add(new MfEvent(Messages.get("Stephanstag"), Messages.get("nGesetzlich"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}
	}

	/**
	 * Nationwide set with no region checks. Here day and month are set in day-then-month order,
	 * which works because no get happens between the two calls.
	 */
	private static void addFrenchHolidays(MfCalendar cal, Calendar calendar, HolidayCalendarOptions options) {
		// Neujahr
		cal.events.add(new MfEvent(Messages.get("Neujahr"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		EasterDate easter = easterDates.get(calendar.get(Calendar.YEAR));

		// Karfreitag
		calendar.set(Calendar.MONTH, easter.month);
		calendar.set(Calendar.DAY_OF_MONTH, easter.day);
		calendar.add(Calendar.DAY_OF_MONTH, -2);
		// Good Friday carries a "Gemeindeabhaengig" description.
		cal.events.add(new MfEvent(Messages.get("Karfreitag"), Messages.get("Gemeindeabhaengig"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		calendar.add(Calendar.DAY_OF_MONTH, 3);
		// Ostermontag
		cal.events.add(new MfEvent(Messages.get("Ostermontag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Christi Himmelfahrt
		calendar.add(Calendar.DAY_OF_MONTH, 38);
		cal.events.add(new MfEvent(Messages.get("Christihimmelfahrt"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Pfingsten
		calendar.add(Calendar.DAY_OF_MONTH, 10);
		// Easter +49 after the +3, +38 and +10 steps from Good Friday.
		cal.events.add(new MfEvent(Messages.get("Pfingstsonntag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		calendar.add(Calendar.DAY_OF_MONTH, 1);
		// Pfingstmontag
		cal.events.add(new MfEvent(Messages.get("Pfingstmontag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Tag der Arbeit - in Frankreich ein Feiertag
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Setting the day to 1 and then the month to May without reading the Calendar in between
		// avoids lenient rollover. Because the day is 1, no leftover day can push the date into
		// the next month.
		calendar.set(Calendar.MONTH, Calendar.MAY);
		cal.events.add(new MfEvent(Messages.get("TagDerArbeit"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 8. Mai 1945
		calendar.set(Calendar.DAY_OF_MONTH, 8);
		calendar.set(Calendar.MONTH, Calendar.MAY);
		// This title and the one below are literal strings, not Messages keys.
		cal.events.add(new MfEvent("8 Mai 1945", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Nationalfeiertag
		calendar.set(Calendar.DAY_OF_MONTH, 14);
		calendar.set(Calendar.MONTH, Calendar.JULY);
		cal.events.add(new MfEvent("Fête Nationale", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Mariae Himmelfahrt
		calendar.set(Calendar.DAY_OF_MONTH, 15);
		calendar.set(Calendar.MONTH, Calendar.AUGUST);
		cal.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Allerheiligen
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
		cal.events.add(new MfEvent(Messages.get("Allerheiligen"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 11. November Armistice
		calendar.set(Calendar.DAY_OF_MONTH, 11);
		calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
		// November 11 uses the "Armistice" key, unlike the literal title used for the same date in
		// the Belgian method.
		cal.events.add(new MfEvent(Messages.get("Armistice"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Weihnachten
		calendar.set(Calendar.DAY_OF_MONTH, 25);
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 26. Dezember
		calendar.set(Calendar.DAY_OF_MONTH, 26);
		// December 26 is added with a "Gemeindeabhaengig" description.
		cal.events.add(new MfEvent(Messages.get("ZweiterWeihnachtsfeiertag"), Messages.get("Gemeindeabhaengig"),
				calendar.getTimeInMillis(), DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
	}

	/**
	 * Nationwide set with no region checks. The 2011-only entry is chosen by the year test, not by
	 * region.
	 */
	private static void addItalianHolidays(MfCalendar cal, Calendar calendar, HolidayCalendarOptions options) {
		// Neujahr
		cal.events.add(new MfEvent(Messages.get("Neujahr"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Heilige drei Koenige
		calendar.set(Calendar.DAY_OF_MONTH, 6);
		cal.events.add(new MfEvent(Messages.get("HeiligeDreiKoenige"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 17. Maerz Nationalfeiertag (nur im 2011)
		calendar.set(Calendar.MONTH, Calendar.MARCH);
		calendar.set(Calendar.DAY_OF_MONTH, 17);
		// Only for 2011 is the March 17 entry added; in other years the Calendar just passes
		// through that date.
		if (calendar.get(Calendar.YEAR) == 2011) {
			cal.events.add(new MfEvent(Messages.get("Nationalfeiertag"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		EasterDate easter = easterDates.get(calendar.get(Calendar.YEAR));

		// Karfreitag
		calendar.set(Calendar.MONTH, easter.month);
		calendar.set(Calendar.DAY_OF_MONTH, easter.day);
		calendar.add(Calendar.DAY_OF_MONTH, -2);
		// Net +1 from Easter Sunday gives Easter Monday, the only Easter-week entry here.
		calendar.add(Calendar.DAY_OF_MONTH, 3);
		// Ostermontag
		cal.events.add(new MfEvent(Messages.get("Ostermontag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// The three adds total +49 from Easter Monday, giving Easter +50, the Monday of the
		// seventh week; no entries are made at the intermediate positions.
		calendar.add(Calendar.DAY_OF_MONTH, 38);
		calendar.add(Calendar.DAY_OF_MONTH, 10);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		// Pfingstmontag
		cal.events.add(new MfEvent(Messages.get("Pfingstmontag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Tag der Arbeit
		calendar.set(Calendar.MONTH, Calendar.MAY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		cal.events.add(new MfEvent(Messages.get("TagDerArbeit"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Festa della Repubblica (Nationalfeiertag)
		calendar.set(Calendar.MONTH, Calendar.JUNE);
		calendar.set(Calendar.DAY_OF_MONTH, 2);
		// June 2 is a fixed date, added every year.
		cal.events.add(new MfEvent(Messages.get("Nationalfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Mariae Himmelfahrt
		calendar.set(Calendar.MONTH, Calendar.AUGUST);
		calendar.set(Calendar.DAY_OF_MONTH, 15);
		cal.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Allerheiligen
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
		cal.events.add(new MfEvent(Messages.get("Allerheiligen"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Empfaengnis Mariae (Immacolata Concezione )
		calendar.set(Calendar.DAY_OF_MONTH, 8);
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		// December 8, again set day-first and month-second with no get in between.
		cal.events.add(new MfEvent(Messages.get("MariaEmpfaengnis"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Weihnachten
		calendar.set(Calendar.DAY_OF_MONTH, 25);
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 2. Weihnachtstag
		calendar.set(Calendar.DAY_OF_MONTH, 26);
		cal.events.add(new MfEvent(Messages.get("ZweiterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
	}

	/**
	 * Several entries are moved off weekends with while loops that leave the Calendar on the
	 * shifted date. Each following holiday therefore sets its day, and usually its month, again
	 * before use. A region listed in none of the New Year checks gets no January 1 entry.
	 */
	private static void addUkHolidays(MfCalendar cal, Calendar calendar, HolidayCalendarOptions options) {

		// Neujahr
		if (isInRegion(options, HC_UK.Alderney, HC_UK.Guernsey, HC_UK.IsleOfMan, HC_UK.Jersey, HC_UK.NordIrland)) {
			// These five regions get January 1 as it falls, with no weekend shift.
			cal.events.add(new MfEvent(Messages.get("Neujahr"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		} else if (isInRegion(options, HC_UK.England, HC_UK.Wales)) {
			// Moves a weekend January 1 forward to the next weekday. In 2011, January 1 was a
			// Saturday, so the entry lands on Monday, January 3.
			while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			cal.events.add(new MfEvent(Messages.get("Neujahr"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		} else if (isInRegion(options, HC_UK.Schottland)) {
			// For a weekend January 1 the loop also skips Monday, leaving that Monday for the
			// January 2 entry below. In 2011: Saturday the 1st, then Sunday, then Monday, then
			// Tuesday, January 4.
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
						|| calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
			cal.events.add(new MfEvent(Messages.get("Neujahr"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// 2. Januar
		calendar.set(Calendar.DAY_OF_MONTH, 2);
		// January 2 only shifts past Saturday and Sunday. In 2011 it falls on a Sunday and moves
		// to Monday, January 3, so the two entries stay on different days.
		if (isInRegion(options, HC_UK.Schottland)) {
			while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			// The January 2 entry reuses the "Neujahr" key as its title.
			cal.events.add(new MfEvent(Messages.get("Neujahr"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// St.Patricks Day
		calendar.set(Calendar.MONTH, Calendar.MARCH);
		calendar.set(Calendar.DAY_OF_MONTH, 17);
		// A weekend March 17 moves to the next Monday. In 2012 it fell on a Saturday, so the entry
		// is dated Monday, March 19.
		if (isInRegion(options, HC_UK.NordIrland)) {
			while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			cal.events.add(new MfEvent("Saint Patricks Day", calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// The month was set to March for every region, but the lookup only reads the year, so it
		// does not depend on the region branch above.
		EasterDate easter = easterDates.get(calendar.get(Calendar.YEAR));

		// Karfreitag
		calendar.set(Calendar.MONTH, easter.month);
		calendar.set(Calendar.DAY_OF_MONTH, easter.day);
		calendar.add(Calendar.DAY_OF_MONTH, -2);
		// Good Friday is added for every region of this type.
		cal.events.add(new MfEvent(Messages.get("Karfreitag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		calendar.add(Calendar.DAY_OF_MONTH, 3);
		// Ostermontag
		if (isNotInRegion(options, HC_UK.Schottland)) {
			// isNotInRegion makes Easter Monday apply to every region except Schottland.
			cal.events.add(new MfEvent(Messages.get("Ostermontag"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Early May Bank Holiday -
		// Montag immer am ersten Montag im Mai
		calendar.set(Calendar.MONTH, Calendar.MAY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Der erste Montag
		while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			// Steps forward from May 1 to the first Monday, always one of May 1–7.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// The UK and US titles are mostly literal English strings, not Messages keys.
		cal.events.add(new MfEvent("Early May Bank Holiday", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Spring Bank Holiday
		// Montag am letzten Montag im Mai
		// letzer Tag des Monats
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		// Zurueck bis Montag
		while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			// Starts from May 31 (getActualMaximum for May) and walks back to the last Monday,
			// which is always one of May 25–31.
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}
		cal.events.add(new MfEvent("Spring Bank Holiday", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Liberation Day - Guernsey, Jersey
		// 9. Mai
		if (isInRegion(options, HC_UK.Guernsey, HC_UK.Jersey)) {
			// No month is set here; this relies on the Calendar still standing in May from the
			// step above, so May 9 is reached by changing the day only.
			calendar.set(Calendar.DAY_OF_MONTH, 9);
			cal.events.add(new MfEvent("Liberation Day", calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Senior Race Day - Isle of Man
		// Zweiter Freitag im Juni
		if (isInRegion(options, HC_UK.IsleOfMan)) {
			calendar.set(Calendar.MONTH, Calendar.JUNE);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			// Der erste Freitag
			while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
				// Finds the first Friday of June. The +1 below steps off it so that the second
				// loop cannot match the same day. For 2016: June 1 is a Wednesday, the first
				// Friday is June 3 and the entry lands on June 10.
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			// Einen Tag weiter, damit der naechste Freitag gesucht wird
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			// Der zweite Freitag
			while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			cal.events.add(new MfEvent("Senior Race Day", calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Tynwald Day - Isle of Man
		// 5. Juli
		if (isInRegion(options, HC_UK.IsleOfMan)) {
			// July 5 is added for Isle of Man only, with no weekend shift.
			calendar.set(Calendar.MONTH, Calendar.JULY);
			calendar.set(Calendar.DAY_OF_MONTH, 5);
			cal.events.add(new MfEvent("Tynwald Day", calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Battle of the Boyne - Nordirland
		// 12. Juli
		if (isInRegion(options, HC_UK.NordIrland)) {
			calendar.set(Calendar.MONTH, Calendar.JULY);
			calendar.set(Calendar.DAY_OF_MONTH, 12);
			// A weekend July 12 moves forward to Monday, July 13 or 14.
			while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			cal.events.add(new MfEvent("Battle of the Boyne", calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Summer Bank Holiday im August
		calendar.set(Calendar.MONTH, Calendar.AUGUST);

		// Trifft nur auf Schottland zu
		if (isInRegion(options, HC_UK.Schottland)) {
			// Scotland takes the first Monday of August, between August 1 and 7.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			// The first Monday
			while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			cal.events.add(new MfEvent("Summer Bank Holiday", Messages.get("Bankfeiertag"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// England and Wales take the last Monday of August, found by walking back from August 31.
		// The day left from earlier steps is at most 31, which August can hold, so setting the
		// month did not roll the date over before getActualMaximum reads it.
		if (isInRegion(options, HC_UK.England, HC_UK.Wales)) {
			// Normal letzer Montag im August
			calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			// Zurueck bis Montag
			while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
				calendar.add(Calendar.DAY_OF_MONTH, -1);
			}
			cal.events.add(new MfEvent("Summer Bank Holiday", Messages.get("Bankfeiertag"), calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// 15. Dezember - Alderney
		if (isInRegion(options, HC_UK.Alderney)) {
			calendar.set(Calendar.MONTH, Calendar.DECEMBER);
			calendar.set(Calendar.DAY_OF_MONTH, 15);
			// December 15 for Alderney only, with no weekend shift.
			cal.events.add(new MfEvent("Homecoming Day", calendar.getTimeInMillis(),
					DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
		}

		// Weihnachten
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 25);

		// Wenn WeihnachtsFeiertag ein Samstag oder Sonntag ist
		// auf den Dienstag verschieben (der Montag gehoert dem 26.)
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			// A weekend Christmas skips past the following Monday as well. For December 25, 2021,
			// a Saturday, the loop walks through Sunday and Monday to Tuesday, December 28. A
			// Sunday Christmas lands on Tuesday the 27th.
			while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
					|| calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		cal.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Zweiter Weihnachtsfeiertag
		// Der nachste Tag ist der 26-te Dezember, aber wenn das am
		// Samstag oder Sonntag ist kommt der Feiertag am Montag
		calendar.set(Calendar.DAY_OF_MONTH, 26);
		// Resetting the day to 26 undoes any shift above. Only Saturday and Sunday are skipped
		// here. In 2021, December 26 is a Sunday and moves to Monday the 27th, the day the
		// Christmas loop stepped over.
		while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		cal.events.add(new MfEvent(Messages.get("ZweiterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
	}

	/**
	 * Nationwide set with no region checks. Most entries are the nth or last given weekday of a
	 * month, found with the counting loops below.
	 */
	private static void addUsHolidays(MfCalendar cal, Calendar calendar, HolidayCalendarOptions options) {
		// Counter for the nth-weekday searches. It is reset before each search and, despite its
		// name, also counts Thursdays for the November search.
		int countMondays = 0;
		// Neujahr
		cal.events.add(new MfEvent(Messages.get("Neujahr"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Martin Luther King Day
		// Jedes Jahr am dritten Montag im Januar
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Warte bis der dritte Montag kommt.
		while (countMondays < 3) {
			// Zaehle bis wir an einem Montag sind
			while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
				// Inner loop advances to the next Monday; the outer loop counts hits. For 2016
				// (January 1 is a Friday) the hits are January 4, 11 and 18, so the entry lands on
				// January 18.
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			// Wir haben einen Montag gefunden ...
			countMondays++;
			// After a hit that is not yet the target, step one day past it. Otherwise the inner
			// loop would stop on the same Monday again and count it twice.
			if (countMondays < 3) {
				// erhoehe um einen Tag, sonst wurde wieder der gleiche
				// Montag matchen
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		cal.events.add(new MfEvent("Martin Luther King Day", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Washingtons Birthday (Presidents Day )
		// Jedes Jahr am dritten Montag im Februar
		calendar.set(Calendar.MONTH, Calendar.FEBRUARY);
		// Same third-Monday search for February. In 2016, February 1 is itself a Monday, so the
		// hits are the 1st, 8th and 15th.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		countMondays = 0;
		// Warte bis der dritte Montag kommt.
		while (countMondays < 3) {
			// Zaehle bis wir an einem Monrag sind
			while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			// Wir haben einen Montag gefunden ...
			countMondays++;
			if (countMondays < 3) {
				// Erhoehe um einen Tag, sonst wurde wieder der gleiche
				// Montag matchen
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		cal.events.add(new MfEvent("Washingtons Birthday", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Memorial Day
		// Montag immer am letzten Montag des Monats
		// letzer Tag des Monats
		calendar.set(Calendar.MONTH, Calendar.MAY);
		// Starts from May 31 and walks back to the last Monday. In 2016, May 31 is a Tuesday,
		// giving May 30.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		// Zurueck bis Montag
		while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}
		cal.events.add(new MfEvent("Memorial Day", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Independence Day
		// 4. Juli
		calendar.set(Calendar.MONTH, Calendar.JULY);
		calendar.set(Calendar.DAY_OF_MONTH, 4);
		// July 4 is recorded as it falls, without weekend handling.
		cal.events.add(new MfEvent("Independence Day", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Labor Day
		// Montag der erste Montag im Monat September
		calendar.set(Calendar.MONTH, Calendar.SEPTEMBER);
		// First Monday of September, between September 1 and 7. It is titled with the
		// "TagDerArbeit" key.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Der erste Montag
		while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		cal.events.add(new MfEvent(Messages.get("TagDerArbeit"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Columbus Day
		// Jedes Jahr am zweiten Montag im Oktober
		calendar.set(Calendar.MONTH, Calendar.OCTOBER);
		// Second-Monday search. In 2016, October 1 is a Saturday, so the hits are October 3 and
		// 10.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		countMondays = 0;
		// Warte bis der zweite Montag kommt.
		while (countMondays < 2) {
			// Zaehle bis wir an einem Montag sind
			while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			// Wir haben einen Montag gefunden ...
			countMondays++;
			if (countMondays < 2) {
				// erhoehe um einen Tag, sonst wurde wieder der gleiche
				// Montag matchen
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		cal.events.add(new MfEvent("Columbus Day", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Veterans Day - 11. November
		calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
		// November 11 is a fixed date, added as it falls.
		calendar.set(Calendar.DAY_OF_MONTH, 11);
		cal.events.add(new MfEvent("Veterans Day", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Thanksgiving Day - der vierte Donnerstag im November
		calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Counts Thursdays, stopping at the fourth. In 2016, November 1 is a Tuesday, so the hits
		// are the 3rd, 10th, 17th and 24th, and the entry lands on November 24.
		countMondays = 0;
		// Warte bis der vierte Donnerstag kommt.
		while (countMondays < 4) {
			// Zaehle bis wir an einem Donnerstag sind
			while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			// Wir haben einen Donnerstag gefunden ...
			countMondays++;
			if (countMondays < 4) {
				// erhoehe um einen Tag, sonst wurde wieder der gleiche
				// Donnerstag matchen
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		cal.events.add(new MfEvent("Thanksgiving Day", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Weihnachtstag Christmas Day
		// 25. Dezember
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 25);
		// Wenn WeihnachtsFeiertag ein Samstag oder Sonntag ist
		// auf den Freitag bzw. Montag verschieben
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			// A Saturday is observed on Friday, a Sunday on Monday. No December 26 entry is added,
			// and July 4 and November 11 are never shifted.
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		} else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			// In 2016, December 25 is a Sunday, so the entry is dated Monday, December 26. A
			// Saturday Christmas lands on Friday the 24th instead.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		cal.events.add(new MfEvent("Christmas Day", calendar.getTimeInMillis(), DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
	}

	/**
	 * Nationwide set with no region checks. Both Easter Sunday and the seventh Sunday after Easter
	 * are recorded.
	 */
	private static void addPolishHolidays(MfCalendar cal, Calendar calendar, HolidayCalendarOptions options) {
		// Neujahr
		cal.events.add(new MfEvent(Messages.get("Neujahr"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Heilige drei Koenige
		calendar.set(Calendar.DAY_OF_MONTH, 6);
		cal.events.add(new MfEvent(Messages.get("HeiligeDreiKoenige"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		EasterDate easter = easterDates.get(calendar.get(Calendar.YEAR));

		// Ostersonntag
		calendar.set(Calendar.MONTH, easter.month);
		calendar.set(Calendar.DAY_OF_MONTH, easter.day);
		// Easter Sunday is recorded before the relative steps begin.
		cal.events.add(new MfEvent(Messages.get("Ostersonntag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		calendar.add(Calendar.DAY_OF_MONTH, -2);
		// The −2 and +3 steps net one day, landing on Easter Monday.
		calendar.add(Calendar.DAY_OF_MONTH, 3);
		// Ostermontag
		cal.events.add(new MfEvent(Messages.get("Ostermontag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Pfingstsonntag
		calendar.add(Calendar.DAY_OF_MONTH, 38);
		// +38 and +10 from Easter Monday give Easter +49, a Sunday.
		calendar.add(Calendar.DAY_OF_MONTH, 10);
		cal.events.add(new MfEvent(Messages.get("Pfingstsonntag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Fronleichnam
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		// +1 and +10 from Easter +49 give Easter +60, a Thursday.
		calendar.add(Calendar.DAY_OF_MONTH, 10);
		cal.events.add(new MfEvent(Messages.get("Fronleichnam"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Tag der Arbeit
		calendar.set(Calendar.MONTH, Calendar.MAY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		cal.events.add(new MfEvent(Messages.get("TagDerArbeit"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 3. Mai Verfassungstag
		calendar.set(Calendar.MONTH, Calendar.MAY);
		calendar.set(Calendar.DAY_OF_MONTH, 3);
		// May 3 is a fixed date, added every year.
		cal.events.add(new MfEvent(Messages.get("TagDerVerfassung"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Mariae Himmelfahrt
		calendar.set(Calendar.MONTH, Calendar.AUGUST);
		calendar.set(Calendar.DAY_OF_MONTH, 15);
		cal.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Allerheiligen
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
		cal.events.add(new MfEvent(Messages.get("Allerheiligen"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 11. November Independence Day
		calendar.set(Calendar.DAY_OF_MONTH, 11);
		calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
		// November 11 is titled with the "IndependenceDay" Messages key.
		cal.events.add(new MfEvent(Messages.get("IndependenceDay"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 25. Dezember - 1. Weihnachtsfeiertag
		calendar.set(Calendar.DAY_OF_MONTH, 25);
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 26. Dezember - 2. Weihnachtsfeiertag
		calendar.set(Calendar.DAY_OF_MONTH, 26);
		cal.events.add(new MfEvent(Messages.get("ZweiterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
	}

	/**
	 * Nationwide set with no region checks. Several titles are literal strings, not Messages keys,
	 * so they do not change with the bundle.
	 */
	private static void addCzechHolidays(MfCalendar cal, Calendar calendar, HolidayCalendarOptions options) {
		// Neujahr
		cal.events.add(new MfEvent("Nový rok", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		EasterDate easter = easterDates.get(calendar.get(Calendar.YEAR));

		// Ostersonntag

		calendar.set(Calendar.MONTH, easter.month);
		calendar.set(Calendar.DAY_OF_MONTH, easter.day);

		// Karfreitag

		calendar.add(Calendar.DAY_OF_MONTH, -2);

		// The −2 and +3 steps together land on Easter Monday, Easter +1.
		calendar.add(Calendar.DAY_OF_MONTH, 3);
		// Ostermontag
		cal.events.add(new MfEvent(Messages.get("Ostermontag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Pfingsten
		calendar.add(Calendar.DAY_OF_MONTH, 38);
		// +38 and +10 give Easter +49, the Sunday entry.
		calendar.add(Calendar.DAY_OF_MONTH, 10);
		cal.events.add(new MfEvent(Messages.get("Pfingstsonntag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.DAY_OF_MONTH, 10);

		// 1. Mai
		calendar.set(Calendar.MONTH, Calendar.MAY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		cal.events.add(new MfEvent(Messages.get("TagDerArbeit"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 8. Mai Liberation Day
		calendar.set(Calendar.MONTH, Calendar.MAY);
		calendar.set(Calendar.DAY_OF_MONTH, 8);
		// May 8 and the other literal titles below are added every year on fixed dates.
		cal.events.add(new MfEvent("Den vítězství", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 5. Juli
		calendar.set(Calendar.MONTH, Calendar.JULY);
		calendar.set(Calendar.DAY_OF_MONTH, 5);
		cal.events.add(new MfEvent("Cyrila a Metoděj", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 6. Juli
		calendar.set(Calendar.DAY_OF_MONTH, 6);
		cal.events.add(new MfEvent("Den upálení mistra Jana Husa", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 28. September den ceske statnosti
		calendar.set(Calendar.MONTH, Calendar.SEPTEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 28);
		cal.events.add(new MfEvent("Den české státnosti", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 28. Oktober Nationalfeiertag
		calendar.set(Calendar.MONTH, Calendar.OCTOBER);
		calendar.set(Calendar.DAY_OF_MONTH, 28);
		cal.events.add(new MfEvent(Messages.get("Nationalfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 17. November Tag des Kampf fuer Freiheit und Demokratie
		calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 17);
		cal.events.add(new MfEvent("Den boje za svobodu a demokracii", calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// Heilig Abend
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 24);
		// December 24 is added here, in addition to the two Christmas days that follow.
		cal.events.add(new MfEvent(Messages.get("Heiligabend"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 25. Dezember - 1. Weihnachtsfeiertag
		calendar.set(Calendar.DAY_OF_MONTH, 25);
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));

		// 26. Dezember - 2. Weihnachtsfeiertag
		calendar.set(Calendar.DAY_OF_MONTH, 26);
		cal.events.add(new MfEvent(Messages.get("ZweiterWeihnachtsfeiertag"), calendar.getTimeInMillis(),
				DateUtils2.endOfDay(calendar.getTimeInMillis()), true, cal));
	}

	/**
	 * Linear scan using equals on the selected region. It returns true on the first match, and
	 * false when the list is empty or nothing matches.
	 */
	private static boolean isInRegion(HolidayCalendarOptions options, LabeledValue... regions) {
		for (LabeledValue region : regions) {
			if (options.bundesLand.equals(region)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exact inverse of isInRegion: false on the first match, true when the list is empty or
	 * nothing matches. It is used for holidays that apply everywhere except the listed regions.
	 */
	private static boolean isNotInRegion(HolidayCalendarOptions options, LabeledValue... regions) {
		for (LabeledValue region : regions) {
			if (options.bundesLand.equals(region)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Demo run: builds the 2016 calendar for one canton with weekends as free days, prints the
	 * region map and then every event.
	 */
	public static void main(String[] args) {

		// The German default locale makes the SimpleDateFormat weekday and month names (free-day
		// titles and printed dates) come out in German.
		Locale.setDefault(new Locale("de", "de"));
		Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
		Messages.loadBundles();

		// The same year as start and end restricts the calendar to 2016. Saturday and Sunday
		// become free-day entries on every weekend day that has no holiday.
		HolidayCalendarOptions setting = new HolidayCalendarOptions(HC_CH.Obwalden, 2016, 2016).addFreeDays(Calendar.SATURDAY,
				Calendar.SUNDAY);

		Map<String, LabeledValue[]> op = HolidayCalendars.getRegionsByName();

		for (Map.Entry<String, LabeledValue[]> entry : op.entrySet()) {
			System.out.println("->" + entry.getKey());
			for (LabeledValue x : entry.getValue()) {
				System.out.println("   " + x.getLabel());
			}
		}

		// createCalendar clamps the start and end fields of whatever options object it receives.
		// Here it is given the object returned by Serializer.deepCopy rather than setting itself.
		HolidayCalendarOptions setting2 = (HolidayCalendarOptions) Serializer.deepCopy((Serializable) setting);
		MfCalendar cal = HolidayCalendars.createCalendar(setting2);
		printCalendar(cal);
	}

	/**
	 * Prints the calendar name and then one line per event. Each line holds the formatted start,
	 * the title, and the description only when it is non-null and not blank.
	 */
	private static void printCalendar(MfCalendar calendar) {
		System.out.print("\nKalender " + calendar.getName() + "\n");
		SimpleDateFormat formatter = new SimpleDateFormat("EEE', 'dd. MMMM yyyy");
		for (MfEvent event : calendar.getEvents()) {
			System.out.print("\n" + formatter.format(event.start) + "  " + event.title);
			if (event.descr != null && !event.descr.trim().equals("")) {
				System.out.print(" --> " + event.descr);
			}
		}
	}

	/**
	 * Returns one entry per region type, keyed by getValue() of one of its members and holding all
	 * members of that type, with each array sorted by label.
	 */
	public static Map<String, LabeledValue[]> getRegionsByName() {

		// The TreeMap orders the keys by String natural order, so iteration order does not follow
		// the order of the put calls below.
		Map<String, LabeledValue[]> op = new TreeMap<String, LabeledValue[]>();
		op.put(HC_AT.Burgenland.getValue(), HC_AT.values());
		op.put(HC_BE.alleRegionen.getValue(), HC_BE.values());
		op.put(HC_CH.Aargau.getValue(), HC_CH.values());
		op.put(HC_CZ.alleRegionen.getValue(), HC_CZ.values());
		op.put(HC_DE.BadenWuerttemberg.getValue(), HC_DE.values());
		op.put(HC_FR.alleRegionen.getValue(), HC_FR.values());
		op.put(HC_IT.alleRegionen.getValue(), HC_IT.values());
		op.put(HC_LU.alleRegionen.getValue(), HC_LU.values());
		op.put(HC_NL.alleRegionen.getValue(), HC_NL.values());
		op.put(HC_PL.alleRegionen.getValue(), HC_PL.values());
		op.put(HC_UK.Alderney.getValue(), HC_UK.values());
		op.put(HC_US.alleRegionen.getValue(), HC_US.values());

		// Each put below replaces the value of an existing key, which does not change the map's
		// structure. Iterating keySet while doing so therefore does not throw
		// ConcurrentModificationException.
		for (String key : op.keySet()) {

			LabeledValue[] countries = op.get(key);
			// Sorts the array in place by label using String.compareTo. That ordering is
			// case-sensitive, so labels starting with uppercase letters sort before lowercase
			// ones.
			Arrays.sort(countries, new Comparator() {
				public int compareByLabel(LabeledValue o1, LabeledValue o2) {
					return o1.getLabel().compareTo(o2.getLabel());
				}

				@Override
				public int compare(Object o, Object o1) {
					return compareByLabel((LabeledValue) o, (LabeledValue) o1);
				}
			});

			// Stores the same array reference that was just sorted in place.
			op.put(key, countries);
		}

		return op;
	}

}
