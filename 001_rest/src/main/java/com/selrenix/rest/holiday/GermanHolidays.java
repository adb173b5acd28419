/*
 * Produces an MfCalendar of public holidays for one region of one of twelve countries over a range
 * of years, plus events for chosen free weekdays. getHolidays clamps the requested years to the
 * span of the Easter table. For each year it resets one shared UTC GregorianCalendar to 1 January
 * and hands it to the add method picked by the runtime class of options.bundesLand. Each add
 * method moves that Calendar through the year, appending events in code order, and counts movable
 * feasts as day offsets from the Easter Sunday stored in YEAR_RULES. inRegion and notInRegion
 * narrow holidays to regions by equality, and addFreeDayEvents then fills the remaining chosen
 * weekdays before the event list is sorted once.
 */
package com.selrenix.rest.holiday;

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
import com.selrenix.tools.TimeFormatter;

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
 * Klasse für feststehende Feiertage und bewegliche Feiertage, die vom Osterdatum abhängen.
 *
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

	/**
	 * Smallest key of YEAR_RULES, found by copying the keys into a new list and sorting it on
	 * every call. With the table as filled above this returns 2010.
	 */
	public static int firstYear() {
		List<Integer> iList = Lists.newArrayList(YEAR_RULES.keySet());
		Collections.sort(iList);
		return iList.get(0);
	}
	
	/**
	 * Largest key, found the same way as firstYear; with the table as filled this returns 2051.
	 * The 2010 and 2051 bounds written into getHolidays match these values but are not read from
	 * them, so extending the table means changing both places.
	 */
	public static int lastYear() {
		List<Integer> iList = Lists.newArrayList(YEAR_RULES.keySet());
		Collections.sort(iList);
		return iList.get(iList.size() - 1);
		
	}

	/**
	 * Builds the whole calendar for the range in inputOptions. The options object is written to:
	 * start and end are clamped in place, and those clamped values are what addFreeDayEvents later
	 * reads.
	 */
	public static MfCalendar getHolidays(HolidayCalendarOptions inputOptions) {
		MfCalendar result = new MfCalendar();
		// The calendar name comes from the region's extended label, not from the year range.
		result.name = inputOptions.bundesLand.getExtendedLabel();
		
		// Clamp to the first year with an Easter entry. Every add method except addAmerican looks
		// up YEAR_RULES and would throw NullPointerException for a year outside the table, so the
		// loop must stay within 2010 to 2051. Example: start 2005 and end 2060 become 2010 and
		// 2051, which is 42 years.
		if (inputOptions.start < 2010) {
			inputOptions.start = 2010;
		}
		
		// Same clamp at the top end. If start ends up above end, the loop below does not run,
		// addFreeDayEvents adds nothing, and the result holds no events.
		if (inputOptions.end > 2051) {
			inputOptions.end = 2051;
		}
		
		// A single Calendar in UTC is shared by every year's add method and then by
		// addFreeDayEvents, so each user must put it back on the date it needs before reading it.
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		
		//walking through the years:
		for (int year = inputOptions.start; year <= inputOptions.end; year++) {
			// YEAR is set first so the date fields below resolve within the new year. The reset is
			// needed because the previous add method leaves cal in late December, and most add
			// methods take their first event, New Year, straight from cal as it stands.
			cal.set(Calendar.YEAR, year);
			// Runs before the date fields are set; whatever time of day cal holds afterwards is
			// carried into every event of the year, because the add methods only change date
			// fields.
			TimeFormatter.clearTime(cal);
			// DAY_OF_YEAR, MONTH and DAY_OF_MONTH all name 1 January, so whichever field
			// combination GregorianCalendar resolves, cal lands on 1 January of year.
			cal.set(Calendar.DAY_OF_YEAR, 1);
			cal.set(Calendar.MONTH, Calendar.JANUARY);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			
			// The country is chosen by the runtime class of bundesLand, tested in this order. A
			// value matching no branch adds no holidays, but free-day events are still added after
			// the loop.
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
		// Runs once after all years, so a free weekday that already holds a holiday event is
		// skipped instead of getting a second event; calling it before the loop would add both.
		addFreeDayEvents(result, cal, inputOptions);
		// Events were appended per add method in code order, not date order, so this sort, which
		// follows MfEvent's own ordering, is what orders the returned list.
		Collections.sort(result.events);
		return result;
	}
	
	/*
	 * adds an event for every day between year start and end whose weekday
	 * is one of the configured free days and which has no event yet
	 */
	
	private static void addFreeDayEvents(MfCalendar result, Calendar cal,
			HolidayCalendarOptions inputOptions) {
		
		// Moves the shared cal back to 1 January of the first clamped year. Only date fields are
		// set, so the time of day left by the last add method stays.
		cal.set(Calendar.YEAR, inputOptions.start);
		cal.set(Calendar.MONTH, Calendar.JANUARY);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Event titles are the full weekday name in the default locale, for example Samstag once
		// main has made German the default.
		SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");
		weekdayFormat.setTimeZone(TimeFormatter.ZONE);
		
		// Walks one day at a time until cal reaches 1 January of end + 1; for 2016 alone that is
		// 366 iterations.
		while (cal.get(Calendar.YEAR) <= inputOptions.end) {
			int dayInWeek = cal.get(Calendar.DAY_OF_WEEK);
			// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so freeDays holds
			// those numbers; main's addFreeDays(7, 1) selects Saturday and Sunday.
			if (inputOptions.freeDays.contains(dayInWeek)) {
				// Asks the calendar whether an event already covers the instant one millisecond
				// after cal, in cal's time zone, and adds a weekday event only when none does.
				if (!result.hasEventAt(cal.getTimeInMillis() + 1L, cal.getTimeZone())) {
					MfEvent nextEvent = new MfEvent(weekdayFormat.format(cal.getTime()),
							                cal.getTimeInMillis(), TimeFormatter.formatDate(cal.getTimeInMillis()), true, result);
					// Marks the event as a plain free weekday rather than a holiday.
					nextEvent.isWeekdayInHolidayCalendar = true;
					result.events.add(nextEvent);
				}
				
			}
			// Adding to DAY_OF_YEAR rolls over into the next year after 31 December, which is what
			// ends the while loop.
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
	}

    /**
     * calculate public holidays for germany / -states.
     *
     * Some regional holidays will be shown for whole states eventhough they are only valid in some areas or cities.
     *
     * Expects cal set to January 1 of the target year: Neujahr uses cal unchanged, later steps
     * only overwrite the day or month, and the time of day carries into every event. cal is
     * changed in place, so events are added in code order rather than date order (May 1 comes
     * after Fronleichnam).
     */
    private static void addGerman(MfCalendar ccal, Calendar cal, HolidayCalendarOptions options){
        ccal.events.add(new MfEvent(Messages.get("Neujahr"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        cal.set(Calendar.DAY_OF_MONTH, 6); // Dreikönige
        // Region checks compare bundesLand with each listed constant by equals. Epiphany is added
        // for three states only, while cal is moved to 6 January regardless, so every region
        // reaches the later steps from the same date.
        if(inRegion(options,HC_DE.BadenWuerttemberg,HC_DE.Bayern,HC_DE.SachsenAnhalt))
            ccal.events.add(new MfEvent(Messages.get("HeiligeDreiKoenige"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        // Only from 2019 on, and then only for Berlin. Before 2019 cal stays on 6 January, which
        // does no harm because the Easter step sets both month and day.
        if(cal.get(Calendar.YEAR)>=2019){ // Frauentag
            cal.set(Calendar.MONTH, Calendar.MARCH);
            cal.set(Calendar.DAY_OF_MONTH, 8);
            if(inRegion(options,HC_DE.Berlin))
                ccal.events.add(new MfEvent(Messages.get("Frauentag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        }
        
        // ostern
        YearRule rule = YEAR_RULES.get(cal.get(Calendar.YEAR));
        // The year must have an entry in YEAR_RULES, or rule is null and this line throws.
        // rule.month goes straight into Calendar.MONTH, so it counts from zero (3 = April).
        cal.set(Calendar.MONTH, rule.month);
        cal.set(Calendar.DAY_OF_MONTH, rule.day);
        // Easter Sunday itself is an event only for Brandenburg; the offsets below start from it
        // in every region.
        if(inRegion(options,HC_DE.Brandenburg))
            ccal.events.add(new MfEvent(Messages.get("Ostersonntag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        // Each add counts from where the previous step left cal, and add rolls across month ends.
        // Traced for 2024, whose rule is 31 March: -2 gives 29 March for Karfreitag, then +3 gives
        // 1 April for Ostermontag.
        cal.add(Calendar.DAY_OF_MONTH, -2);
        ccal.events.add(new MfEvent(Messages.get("Karfreitag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        cal.add(Calendar.DAY_OF_MONTH, 3);
        ccal.events.add(new MfEvent(Messages.get("Ostermontag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        // +38 from Easter Monday is 39 days after Easter Sunday; for 2024, 1 April plus 38 days is
        // 9 May.
        cal.add(Calendar.DAY_OF_MONTH, 38);
        ccal.events.add(new MfEvent(Messages.get("Christihimmelfahrt"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        // +10 reaches Pentecost Sunday at Easter + 49, 19 May in 2024; the +1 after it gives 20
        // May for Pfingstmontag.
        cal.add(Calendar.DAY_OF_MONTH, 10);
        if(inRegion(options,HC_DE.Brandenburg))
            ccal.events.add(new MfEvent(Messages.get("Pfingstsonntag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        cal.add(Calendar.DAY_OF_MONTH, 1);
        ccal.events.add(new MfEvent(Messages.get("Pfingstmontag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        // +10 from Pentecost Monday is Easter + 60, Fronleichnam, which is 30 May in 2024.
        cal.add(Calendar.DAY_OF_MONTH, 10);
        if(inRegion(options,HC_DE.BadenWuerttemberg,HC_DE.Bayern, HC_DE.Hessen, HC_DE.NordrheinWestfalen, HC_DE.RheinlandPfalz, HC_DE.Saarland))
            ccal.events.add(new MfEvent(Messages.get("Fronleichnam"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        // Sachsen and Thüringen get the same date with the Landkreisabhaengig text as a second
        // argument. The two region lists do not overlap, so no state gets both Fronleichnam
        // events.
        if(inRegion(options,HC_DE.Sachsen , HC_DE.Thueringen )){ // only in some districts
            ccal.events.add(new MfEvent(Messages.get("Fronleichnam"),Messages.get("Landkreisabhaengig"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        }
        
        // Fixed dates after the Easter block overwrite both month and day, so May 1 is appended
        // after Fronleichnam; getHolidays sorts the list afterwards.
        cal.set(Calendar.MONTH, Calendar.MAY);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        ccal.events.add(new MfEvent(Messages.get("TagDerArbeit"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        
        cal.set(Calendar.MONTH, Calendar.AUGUST);
        cal.set(Calendar.DAY_OF_MONTH, 8);
        // Bavaria only; the first argument is the literal AugsburgerFriedensfest and the second
        // carries the NurInAugsburg text.
        if(inRegion(options,HC_DE.Bayern))
            ccal.events.add(new MfEvent("AugsburgerFriedensfest",Messages.get("NurInAugsburg"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        cal.set(Calendar.MONTH, Calendar.AUGUST);
        cal.set(Calendar.DAY_OF_MONTH, 15);
        // Bavaria gets 15 August marked Landkreisabhaengig, Saarland gets it unmarked, and other
        // states get nothing.
        if(inRegion(options,HC_DE.Bayern))
            ccal.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"),Messages.get("Landkreisabhaengig"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        if(inRegion(options,HC_DE.Saarland))
            ccal.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        
        cal.set(Calendar.MONTH, Calendar.OCTOBER);
        cal.set(Calendar.DAY_OF_MONTH, 3);
        // Added for every German region.
        ccal.events.add(new MfEvent(Messages.get("TagDerDeutschenEinheit"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        // The month stays October; only the day moves to 31.
        cal.set(Calendar.DAY_OF_MONTH, 31);
        // In 2017 the event is added for every state; in other years only for the five states
        // listed in the else branch.
        if(cal.get(Calendar.YEAR)==2017)
            ccal.events.add(new MfEvent(Messages.get("Reformationstag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        else if(inRegion(options,HC_DE.Brandenburg,HC_DE.MecklenburgVorpommern,HC_DE.Sachsen,HC_DE.SachsenAnhalt,HC_DE.Thueringen))
            ccal.events.add(new MfEvent(Messages.get("Reformationstag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        cal.set(Calendar.MONTH, Calendar.NOVEMBER);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        
        // Five states get this event. cal sits on 1 November in every case, which the next step
        // relies on because it only sets the day.
        if(inRegion(options,HC_DE.BadenWuerttemberg,HC_DE.Bayern, HC_DE.NordrheinWestfalen, HC_DE.RheinlandPfalz, HC_DE.Saarland))
            ccal.events.add(new MfEvent(Messages.get("Allerheiligen"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        // last wednesday on or before november 22nd
        cal.set(Calendar.DAY_OF_MONTH, 22);
        // Steps back from 22 November to the nearest Wednesday, at most six days. In 2024, 22
        // November is a Friday, so two steps give 20 November.
        while(cal.get(Calendar.DAY_OF_WEEK)!=Calendar.WEDNESDAY)
            cal.add(Calendar.DAY_OF_MONTH, -1);
        if(inRegion(options,HC_DE.Sachsen))
            ccal.events.add(new MfEvent(Messages.get("BussUndBettag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        // Christmas Day and Boxing Day go to every German region; cal is left on 26 December until
        // the next year's reset.
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        cal.set(Calendar.DAY_OF_MONTH, 25);
        ccal.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        cal.set(Calendar.DAY_OF_MONTH, 26);
        ccal.events.add(new MfEvent(Messages.get("ZweiterWeihnachtsfeiertag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
    }

	/**
	 * Adds holiday events to an MfCalendar by moving one caller-supplied Calendar through a single
	 * year. The Calendar is left changed.
	 *
	 * Requires cal on January 1 and a YEAR_RULES entry for that year, otherwise easter.month throws
	 * a NullPointerException. Leaves cal on December 26.
	 */
	private static void addAustrian(MfCalendar mfCal, Calendar cal,
			HolidayCalendarOptions opts) {

		mfCal.events.add(new MfEvent(Messages.get("Neujahr"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		// Epiphany is added for all of Austria. No region checks are made in this method, so opts
		// is never read.
		cal.set(Calendar.DAY_OF_MONTH, 6);
		mfCal.events.add(new MfEvent(Messages.get("HeiligeDreiKoenige"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		// Easter Sunday is looked up from the year that cal already holds; no event is added for
		// the Sunday itself.
		YearRule easter = YEAR_RULES.get(cal.get(Calendar.YEAR));
	
		cal.set(Calendar.MONTH, easter.month);
		cal.set(Calendar.DAY_OF_MONTH, easter.day);

		// The -2 and +3 steps move from Easter Sunday to Easter Monday, a net +1, passing Good
		// Friday without adding an event.
		cal.add(Calendar.DAY_OF_MONTH, -2);
		cal.add(Calendar.DAY_OF_MONTH, +3);
		mfCal.events.add(new MfEvent(Messages.get("Ostermontag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));

		//39 days after easter
		cal.add(Calendar.DAY_OF_MONTH, +38);
		mfCal.events.add(new MfEvent(Messages.get("Christihimmelfahrt"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		//+50 days after easter
		cal.add(Calendar.DAY_OF_MONTH, +10);
		// Together with the +10 above this is +11 from Ascension. Traced for 2024: 9 May + 10 + 1
		// gives 20 May.
		cal.add(Calendar.DAY_OF_MONTH, +1);
		mfCal.events.add(new MfEvent(Messages.get("Pfingstmontag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		//+60 days after easter
		cal.add(Calendar.DAY_OF_MONTH, +10);
		// Easter + 60; 30 May for 2024.
		mfCal.events.add(new MfEvent(Messages.get("Fronleichnam"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		// Fixed dates follow the Easter block, so events are appended out of date order;
		// getHolidays sorts them afterwards.
		cal.set(Calendar.MONTH, Calendar.MAY);
		cal.set(Calendar.DAY_OF_MONTH, 1);

		mfCal.events.add(new MfEvent(Messages.get("Staatsfeiertag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		cal.set(Calendar.MONTH, Calendar.AUGUST);
		cal.set(Calendar.DAY_OF_MONTH, 15);

		mfCal.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		cal.set(Calendar.MONTH, Calendar.OCTOBER);
		cal.set(Calendar.DAY_OF_MONTH, 26);

		// 26 October, added under the Nationalfeiertag message key.
		mfCal.events.add(new MfEvent(Messages.get("Nationalfeiertag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		cal.set(Calendar.MONTH, Calendar.NOVEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 1);

		mfCal.events.add(new MfEvent(Messages.get("Allerheiligen"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		cal.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 8);

		mfCal.events.add(new MfEvent(Messages.get("MariaEmpfaengnis"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		cal.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 25);

		mfCal.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
	
		cal.set(Calendar.DAY_OF_MONTH, 26);

		mfCal.events.add(new MfEvent(Messages.get("ZweiterWeihnachtsfeiertag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
	}


	/**
	 * Same preconditions as addAustrian.
	 */
	private static void addDutch(MfCalendar mfCal, Calendar cal,
			HolidayCalendarOptions opts) {
		

		mfCal.events.add(new MfEvent(Messages.get("Neujahr"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		// No Epiphany here; cal goes from 1 January straight to the Easter date, and opts is never
		// read.
		YearRule easter = YEAR_RULES.get(cal.get(Calendar.YEAR));
		
		cal.set(Calendar.MONTH, easter.month);
		cal.set(Calendar.DAY_OF_MONTH, easter.day);

		cal.add(Calendar.DAY_OF_MONTH, -2);
		
		// Good Friday carries the Landkreisabhaengig text as a second argument.
		mfCal.events.add(new MfEvent(Messages.get("Karfreitag"), Messages.get("Landkreisabhaengig"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));

		
		cal.add(Calendar.DAY_OF_MONTH, +3);
		mfCal.events.add(new MfEvent(Messages.get("Ostermontag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));

		//39 days after easter
		cal.add(Calendar.DAY_OF_MONTH, +38);
		mfCal.events.add(new MfEvent(Messages.get("Christihimmelfahrt"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		//+49 days after easter
		cal.add(Calendar.DAY_OF_MONTH, +10);
		
		// Easter + 49, reached from Ascension by +10; 19 May for 2024.
		mfCal.events.add(new MfEvent(Messages.get("Pfingstsonntag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		cal.add(Calendar.DAY_OF_MONTH, +1);
		mfCal.events.add(new MfEvent(Messages.get("Pfingstmontag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		// koningsdag is april 27 if it's not sunday
		//koningsdag is april 26 if april 27 is sunday
		
		cal.set(Calendar.MONTH, Calendar.APRIL);
		// 27 April unless it is a Sunday. In 2025, 27 April is a Sunday, so the day becomes 26
		// April, a Saturday; no other weekday moves it.
		cal.set(Calendar.DAY_OF_MONTH, 27);
		
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			cal.set(Calendar.DAY_OF_MONTH, 26);
		} 
		
		// The name is a literal, not a message key.
		mfCal.events.add(new MfEvent("Koningsdag", cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
	
		// No events lie between King's Day and Christmas; cal jumps straight to December.
		cal.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 25);

		mfCal.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
	
		cal.set(Calendar.DAY_OF_MONTH, 26);

		mfCal.events.add(new MfEvent(Messages.get("ZweiterWeihnachtsfeiertag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
	}

	/**
	 * Holiday lists are appended to a given MfCalendar. Movable dates are offsets from the Easter
	 * Sunday held in YEAR_RULES for the year.
	 *
	 * Appends holidays for the year cal is in. The first event uses cal as it is, so it must
	 * already be on 1 January. cal is left on 25 December, and its time of day carries into every
	 * event.
	 */
	private static void addBelgian(MfCalendar calendar, Calendar cal,
			HolidayCalendarOptions options)
	{
		calendar.events.add(new MfEvent(Messages.get("Neujahr"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		// A year missing from YEAR_RULES gives null here and a NullPointerException on the next line.
		// month goes into Calendar.MONTH, so it must be zero-based.
		YearRule easterYearRule = YEAR_RULES.get(cal.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, easterYearRule.month);
		cal.set(Calendar.DAY_OF_MONTH, easterYearRule.day);
		// Easter Sunday is an event here as well as the base for the offsets.
		calendar.events.add(new MfEvent(Messages.get("Ostersonntag"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		// Net +1 to Easter Monday; Good Friday is stepped over without an event.
		cal.add(Calendar.DAY_OF_MONTH, -2);
		cal.add(Calendar.DAY_OF_MONTH, 3);
		calendar.events.add(new MfEvent(Messages.get("Ostermontag"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		// 39 days after Easter Sunday; 9 May for 2024.
		cal.add(Calendar.DAY_OF_MONTH, 38);
		calendar.events.add(new MfEvent(Messages.get("Christihimmelfahrt"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));
		
		// Pentecost Sunday at Easter + 49, then the +1 below gives Monday at Easter + 50.
		cal.add(Calendar.DAY_OF_MONTH, 10);
		calendar.events.add(new MfEvent(Messages.get("Pfingstsonntag"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));
		
		cal.add(Calendar.DAY_OF_MONTH, 1);
		calendar.events.add(new MfEvent(Messages.get("Pfingstmontag"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		cal.set(Calendar.MONTH, Calendar.MAY);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		calendar.events.add(new MfEvent(Messages.get("TagDerArbeit"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));
		
		// 21 July, under the Nationalfeiertag key.
		cal.set(Calendar.MONTH, Calendar.JULY);
		cal.set(Calendar.DAY_OF_MONTH, 21);
		calendar.events.add(new MfEvent(Messages.get("Nationalfeiertag"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		cal.set(Calendar.MONTH, Calendar.AUGUST);
		cal.set(Calendar.DAY_OF_MONTH, 15);
		calendar.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));
		
		cal.set(Calendar.MONTH, Calendar.NOVEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		calendar.events.add(new MfEvent(Messages.get("Allerheiligen"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		cal.set(Calendar.MONTH, Calendar.NOVEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 11);
		// Literal title, unlike the message-key titles around it.
		calendar.events.add(new MfEvent("Armistice Day", cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		cal.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 25);
		calendar.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"),
				cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

	}

	/**
	 * Appends Luxembourg's holidays for the year cal is on. Like the other add methods it needs
	 * cal on 1 January and a YEAR_RULES entry for the year; it reads nothing from options and
	 * leaves cal on 26 December.
	 */
	private static void addLuxembourgish(MfCalendar calendar, Calendar cal,
			HolidayCalendarOptions options)
	{
		calendar.events.add(new MfEvent(Messages.get("Neujahr"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		YearRule easterYearRule = YEAR_RULES.get(cal.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, easterYearRule.month);
		cal.set(Calendar.DAY_OF_MONTH, easterYearRule.day);

		// -2 then +3 lands on Easter Monday; no Good Friday event is added.
		cal.add(Calendar.DAY_OF_MONTH, -2);
		cal.add(Calendar.DAY_OF_MONTH, 3);
		calendar.events.add(new MfEvent(Messages.get("Ostermontag"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		cal.add(Calendar.DAY_OF_MONTH, 38);
		calendar.events.add(new MfEvent(Messages.get("Christihimmelfahrt"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));
		
		// +10 and +1 together go from Ascension to Pentecost Monday; Pentecost Sunday gets no
		// event here.
		cal.add(Calendar.DAY_OF_MONTH, 10);
		cal.add(Calendar.DAY_OF_MONTH, 1);

		calendar.events.add(new MfEvent(Messages.get("Pfingstmontag"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		cal.set(Calendar.MONTH, Calendar.MAY);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		calendar.events.add(new MfEvent(Messages.get("TagDerArbeit"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));
		
		// 23 June, under the Nationalfeiertag key.
		cal.set(Calendar.MONTH, Calendar.JUNE);
		cal.set(Calendar.DAY_OF_MONTH, 23);
		calendar.events.add(new MfEvent(Messages.get("Nationalfeiertag"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		cal.set(Calendar.MONTH, Calendar.AUGUST);
		cal.set(Calendar.DAY_OF_MONTH, 15);
		calendar.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));
		
		cal.set(Calendar.MONTH, Calendar.NOVEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		calendar.events.add(new MfEvent(Messages.get("Allerheiligen"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		cal.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 25);
		calendar.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"),
				cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		cal.set(Calendar.DAY_OF_MONTH, 26);
		calendar.events.add(new MfEvent(Messages.get("ZweiterWeihnachtsfeiertag"),
				cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

	}

    /**
     * Computes Swiss cantonal public holidays from a fixed-date list and an Easter lookup. Each
     * holiday may be added once plainly and again with a second label, depending on which canton group
     * matches the options.
     *
     * Adds the public holidays of the Swiss cantons for the year of the given date to the calendar.
     */
    private static void addSwiss(MfCalendar mfCalendar,
            Calendar date, HolidayCalendarOptions options) {
        // Every event in this method passes TimeFormatter.formatTime as the third argument, where
        // most other add methods use format or toDate.
        mfCalendar.events.add(new MfEvent(Messages.get("Neujahr"),
                date.getTimeInMillis(),
                TimeFormatter.formatTime(date.getTimeInMillis()),
                true, mfCalendar));
        // Berchtoldstag
        date.set(Calendar.DAY_OF_MONTH, 2);
        // Berchtoldstag is split into three region groups: unmarked, marked nGesetzlich, and
        // marked Gemeindeabhaengig. A canton in no group gets no event, though date still moves to
        // 2 January.
        if (inRegion(options,
                HC_CH.Bern,
                HC_CH.Thurgau,
                HC_CH.Waadt,
                HC_CH.Jura)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Berchtoldstag"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inRegion(options,
                HC_CH.Zuerich,
                HC_CH.Luzern,
                HC_CH.Obwalden,
                HC_CH.Glarus,
                HC_CH.Zug,
                HC_CH.Freiburg,
                HC_CH.Solothurn,
                HC_CH.Schaffhausen,
                HC_CH.Graubuenden,
                HC_CH.Neuenburg,
                HC_CH.Genf)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Berchtoldstag"),
                    Messages.get("nGesetzlich"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inRegion(options,
                HC_CH.Aargau)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Berchtoldstag"),
                    Messages.get("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Heilige drei Koenige
        date.set(Calendar.DAY_OF_MONTH, 6);
        // Epiphany is unmarked for Uri, Schwyz and Tessin and marked Gemeindeabhaengig for
        // Graubünden.
        if (inRegion(options,
                HC_CH.Uri,
                HC_CH.Schwyz,
                HC_CH.Tessin)) {
            mfCalendar.events.add(new MfEvent(Messages.get("HeiligeDreiKoenige"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inRegion(options,
                HC_CH.Graubuenden)) {
            mfCalendar.events.add(new MfEvent(Messages.get("HeiligeDreiKoenige"),
                    Messages.get("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Josefstag
        date.set(Calendar.MONTH, Calendar.MARCH);
        // 19 March, with the same unmarked and Gemeindeabhaengig tiers.
        date.set(Calendar.DAY_OF_MONTH, 19);
        if (inRegion(options,
                HC_CH.Uri,
                HC_CH.Schwyz,
                HC_CH.Nidwalden,
                HC_CH.Tessin,
                HC_CH.Wallis)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Josefstag"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inRegion(options,
                HC_CH.Luzern,
                HC_CH.Zug,
                HC_CH.Graubuenden)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Josefstag"),
                    Messages.get("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Karfreitag, two days before Easter Sunday
        YearRule easterDate = YEAR_RULES.get(date.get(Calendar.YEAR));
        // A year with no entry leaves easterDate null, and the field access throws
        // NullPointerException. Every year passed in must be present in YEAR_RULES first.
        date.set(Calendar.MONTH, easterDate.month);
        date.set(Calendar.DAY_OF_MONTH, easterDate.day);
        // Good Friday, two days back from Easter Sunday; 29 March for 2024.
        date.add(Calendar.DAY_OF_MONTH, -2);
        // notInRegion inverts the test: the event goes to every region except the two listed,
        // including any region no other list in this method names.
        if (notInRegion(options,
                HC_CH.Tessin,
                HC_CH.Wallis)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Karfreitag"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Ostermontag
        date.add(Calendar.DAY_OF_MONTH, 3);
        // Easter Monday follows the same three-tier pattern as Berchtoldstag; 1 April for 2024.
        if (inRegion(options,
                HC_CH.Zuerich,
                HC_CH.Bern,
                HC_CH.Uri,
                HC_CH.Schwyz,
                HC_CH.Glarus,
                HC_CH.BaselStadt,
                HC_CH.BaselLandschaft,
                HC_CH.Schaffhausen,
                HC_CH.AppenzellAusserrhoden,
                HC_CH.AppenzellInnerrhoden,
                HC_CH.StGallen,
                HC_CH.Graubuenden,
                HC_CH.Thurgau,
                HC_CH.Tessin,
                HC_CH.Waadt,
                HC_CH.Genf,
                HC_CH.Jura)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Ostermontag"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inRegion(options,
                HC_CH.Solothurn,
                HC_CH.Aargau)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Ostermontag"),
                    Messages.get("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inRegion(options,
                HC_CH.Luzern,
                HC_CH.Obwalden,
                HC_CH.Nidwalden,
                HC_CH.Zug,
                HC_CH.Freiburg,
                HC_CH.Neuenburg)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Ostermontag"),
                    Messages.get("nGesetzlich"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Auffahrt
        date.add(Calendar.DATE, 38);
        // Calendar.DATE is the same field as DAY_OF_MONTH, so +38 from Easter Monday is Ascension,
        // 9 May for 2024. It is added for every canton without a region check.
        mfCalendar.events.add(new MfEvent(Messages.get("Auffahrt"),
                date.getTimeInMillis(),
                TimeFormatter.formatTime(date.getTimeInMillis()),
                true, mfCalendar));

        // Pfingstmontag
        date.add(Calendar.DATE, 10);
        // +10 then +1 gives Pentecost Monday at Easter + 50, 20 May for 2024.
        date.add(Calendar.DATE, 1);
        if (inRegion(options,
                HC_CH.Zuerich,
                HC_CH.Bern,
                HC_CH.Uri,
                HC_CH.Schwyz,
                HC_CH.Glarus,
                HC_CH.BaselStadt,
                HC_CH.BaselLandschaft,
                HC_CH.Schaffhausen,
                HC_CH.AppenzellAusserrhoden,
                HC_CH.AppenzellInnerrhoden,
                HC_CH.StGallen,
                HC_CH.Graubuenden,
                HC_CH.Thurgau,
                HC_CH.Tessin,
                HC_CH.Waadt,
                HC_CH.Genf,
                HC_CH.Jura)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Pfingstmontag"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inRegion(options,
                HC_CH.Solothurn,
                HC_CH.Aargau)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Pfingstmontag"),
                    Messages.get("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inRegion(options,
                HC_CH.Luzern,
                HC_CH.Obwalden,
                HC_CH.Nidwalden,
                HC_CH.Zug,
                HC_CH.Freiburg,
                HC_CH.Neuenburg)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Pfingstmontag"),
                    Messages.get("nGesetzlich"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Fronleichnam
        date.add(Calendar.DATE, 10);
        // Easter + 60 from the +10 above; 30 May for 2024.
        if (inRegion(options,
                HC_CH.Luzern,
                HC_CH.Uri,
                HC_CH.Schwyz,
                HC_CH.Obwalden,
                HC_CH.Nidwalden,
                HC_CH.Zug,
                HC_CH.AppenzellInnerrhoden,
                HC_CH.Tessin,
                HC_CH.Wallis,
                HC_CH.Jura)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Fronleichnam"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inRegion(options,
                HC_CH.Freiburg,
                HC_CH.Solothurn,
                HC_CH.BaselLandschaft,
                HC_CH.Graubuenden,
                HC_CH.Aargau,
                HC_CH.Neuenburg)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Fronleichnam"),
                    Messages.get("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Tag der Arbeit
        date.set(Calendar.MONTH, Calendar.MAY);
        // 1 May comes after Corpus Christi; three tiers again, with halbFeier and nGesHalb as the
        // second texts.
        date.set(Calendar.DAY_OF_MONTH, 1);
        if (inRegion(options,
                HC_CH.Zuerich,
                HC_CH.BaselStadt,
                HC_CH.BaselLandschaft,
                HC_CH.Schaffhausen,
                HC_CH.Thurgau,
                HC_CH.Tessin,
                HC_CH.Neuenburg,
                HC_CH.Jura)) {
            mfCalendar.events.add(new MfEvent(Messages.get("TagDerArbeit"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inRegion(options,
                HC_CH.Freiburg,
                HC_CH.Solothurn)) {
            mfCalendar.events.add(new MfEvent(Messages.get("TagDerArbeit"),
                    Messages.get("halbFeier"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inRegion(options,
                HC_CH.Aargau)) {
            mfCalendar.events.add(new MfEvent(Messages.get("TagDerArbeit"),
                    Messages.get("nGesHalb"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Bundesfeier
        date.set(Calendar.MONTH, Calendar.AUGUST);
        // 1 August for every canton.
        date.set(Calendar.DAY_OF_MONTH, 1);
        mfCalendar.events.add(new MfEvent(Messages.get("Bundesfeier"),
                date.getTimeInMillis(),
                TimeFormatter.formatTime(date.getTimeInMillis()),
                true, mfCalendar));

        // Maria Himmelfahrt
        date.set(Calendar.MONTH, Calendar.AUGUST);
        // 15 August; Jura is in the unmarked group here, Graubünden in the Gemeindeabhaengig
        // group.
        date.set(Calendar.DAY_OF_MONTH, 15);
        if (inRegion(options,
                HC_CH.Luzern,
                HC_CH.Uri,
                HC_CH.Schwyz,
                HC_CH.Obwalden,
                HC_CH.Nidwalden,
                HC_CH.Zug,
                HC_CH.AppenzellInnerrhoden,
                HC_CH.Tessin,
                HC_CH.Wallis,
                HC_CH.Jura)) {
            mfCalendar.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inRegion(options,
                HC_CH.Freiburg,
                HC_CH.Solothurn,
                HC_CH.BaselLandschaft,
                HC_CH.Graubuenden,
                HC_CH.Aargau)) {
            mfCalendar.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"),
                    Messages.get("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Allerheiligen
        date.set(Calendar.MONTH, Calendar.NOVEMBER);
        // 1 November; Glarus and St. Gallen appear here in the unmarked group.
        date.set(Calendar.DAY_OF_MONTH, 1);
        if (inRegion(options,
                HC_CH.Luzern,
                HC_CH.Uri,
                HC_CH.Schwyz,
                HC_CH.Obwalden,
                HC_CH.Nidwalden,
                HC_CH.StGallen,
                HC_CH.Glarus,
                HC_CH.Zug,
                HC_CH.AppenzellInnerrhoden,
                HC_CH.Tessin,
                HC_CH.Wallis,
                HC_CH.Jura)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Allerheiligen"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inRegion(options,
                HC_CH.Freiburg,
                HC_CH.Solothurn,
                HC_CH.Graubuenden,
                HC_CH.Aargau)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Allerheiligen"),
                    Messages.get("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Maria Empfaengnis
        date.set(Calendar.MONTH, Calendar.DECEMBER);
        // 8 December; Jura is not in either group for this holiday.
        date.set(Calendar.DAY_OF_MONTH, 8);
        if (inRegion(options,
                HC_CH.Luzern,
                HC_CH.Uri,
                HC_CH.Schwyz,
                HC_CH.Obwalden,
                HC_CH.Nidwalden,
                HC_CH.Zug,
                HC_CH.AppenzellInnerrhoden,
                HC_CH.Tessin,
                HC_CH.Wallis)) {
            mfCalendar.events.add(new MfEvent(Messages.get("MariaEmpfaengnis"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inRegion(options,
                HC_CH.Freiburg,
                HC_CH.Solothurn,
                HC_CH.Graubuenden,
                HC_CH.Aargau)) {
            mfCalendar.events.add(new MfEvent(Messages.get("MariaEmpfaengnis"),
                    Messages.get("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Weihnachtstag, Stephanstag
        date.set(Calendar.MONTH, Calendar.DECEMBER);
        // Christmas Day for all cantons under the Weihnachtstag key; 26 December only for the
        // listed ones.
        date.set(Calendar.DAY_OF_MONTH, 25);
        mfCalendar.events.add(new MfEvent(Messages.get("Weihnachtstag"),
                date.getTimeInMillis(),
                TimeFormatter.formatTime(date.getTimeInMillis()),
                true, mfCalendar));
        date.set(Calendar.DAY_OF_MONTH, 26);
        if (inRegion(options,
                HC_CH.Zuerich,
                HC_CH.Bern,
                HC_CH.Luzern,
                HC_CH.Schwyz,
                HC_CH.Glarus,
                HC_CH.BaselStadt,
                HC_CH.BaselLandschaft,
                HC_CH.Schaffhausen,
                HC_CH.StGallen,
                HC_CH.Graubuenden,
                HC_CH.Thurgau,
                HC_CH.Tessin,
                HC_CH.Uri,
                HC_CH.AppenzellAusserrhoden,
                HC_CH.AppenzellInnerrhoden,
                HC_CH.Aargau)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Stephanstag"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        // Marked nGesetzlich for these four; date is left on 26 December.
        if (inRegion(options,
                HC_CH.Obwalden,
                HC_CH.Nidwalden,
                HC_CH.Zug,
                HC_CH.Freiburg)) {
            mfCalendar.events.add(new MfEvent(Messages.get("Stephanstag"),
                    Messages.get("nGesetzlich"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

    }

	/**
	 * Adds public holidays to an MfCalendar for one year. Movable feasts are counted from the Easter
	 * Sunday stored per year in YEAR_RULES.
	 *
	 * The calendar must be set to 1 January of the wanted year, because Neujahr is read straight
	 * from it. The calendar is changed in place and left on 26 December.
	 */
	private static void addFrench(MfCalendar data, Calendar calendar, HolidayCalendarOptions holidayOptions) {

		// Neujahr
		data.events.add(new MfEvent(Messages.get("Neujahr"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// Looked up before any date change, while calendar still holds 1 January of the target
		// year; holidayOptions is never read.
		YearRule yearRule = YEAR_RULES.get(calendar.get(Calendar.YEAR));
		// Karfreitag
		calendar.set(Calendar.MONTH, yearRule.month);
		calendar.set(Calendar.DAY_OF_MONTH, yearRule.day);
		calendar.add(Calendar.DAY_OF_MONTH, -2); //Karfreitag = 2 Tage vor Ostersonntag
		// Good Friday is added with Gemeindeabhaengig as the second text.
		data.events.add(new MfEvent(Messages.get("Karfreitag"), Messages.get("Gemeindeabhaengig"), calendar.getTimeInMillis(), TimeFormatter
				.toDate(calendar.getTimeInMillis()), true, data));

		// Ostermontag
		calendar.add(Calendar.DAY_OF_MONTH, 3);
		// Easter Monday, one day after Easter Sunday; 1 April for 2024.
		data.events.add(new MfEvent(Messages.get("Ostermontag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// Christi Himmelfahrt
		calendar.add(Calendar.DAY_OF_MONTH, 38);
		// Ascension at Easter + 39.
		data.events.add(new MfEvent(Messages.get("Christihimmelfahrt"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()),
				true, data));

		// Pfingstsonntag
		calendar.add(Calendar.DAY_OF_MONTH, 10);
		data.events.add(new MfEvent(Messages.get("Pfingstsonntag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// Pfingstmontag
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		data.events.add(new MfEvent(Messages.get("Pfingstmontag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// 1. Mai
		calendar.set(Calendar.MONTH, Calendar.MAY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		data.events.add(new MfEvent(Messages.get("TagDerArbeit"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// 8. Mai
		calendar.set(Calendar.MONTH, Calendar.MAY);
		calendar.set(Calendar.DAY_OF_MONTH, 8);
		// Literal title.
		data.events.add(new MfEvent("8 Mai 1945", calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true, data));

		// 14. Juli
		calendar.set(Calendar.MONTH, Calendar.JULY);
		calendar.set(Calendar.DAY_OF_MONTH, 14);
		// 14 July, literal title.
		data.events.add(new MfEvent("Fête Nationale", calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true, data));

		// 15. August - Maria Himmelfahrt
		calendar.set(Calendar.MONTH, Calendar.AUGUST);
		calendar.set(Calendar.DAY_OF_MONTH, 15);
		data.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()),
				true, data));

		// 1. November - Allerheiligen
		calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		data.events.add(new MfEvent(Messages.get("Allerheiligen"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// 11. November - Armistice Day
		calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 11);
		// Uses the Armistice message key, unlike the literal Armistice Day title in addBelgian.
		data.events.add(new MfEvent(Messages.get("Armistice"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// Erster Weihnachtsfeiertag
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 25);
		data.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar
				.getTimeInMillis()), true, data));

		// Zweiter Weihnachtsfeiertag
		calendar.set(Calendar.DAY_OF_MONTH, 26);
		// Boxing Day also carries the Gemeindeabhaengig text.
		data.events.add(new MfEvent(Messages.get("ZweiterWeihnachtsfeiertag"), Messages.get("Gemeindeabhaengig"), calendar.getTimeInMillis(),
				TimeFormatter.toDate(calendar.getTimeInMillis()), true, data));

	}

	/**
	 * Same precondition and side effect as addFrench, but with another set of holidays.
	 */
	private static void addItalian(MfCalendar data, Calendar calendar, HolidayCalendarOptions holidayOptions) {
		// Neujahr
		data.events.add(new MfEvent(Messages.get("Neujahr"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true, data));

		// Heilige Drei Koenige
		calendar.set(Calendar.DAY_OF_MONTH, 6);
		// 6 January for all of Italy; holidayOptions is not read anywhere in this method.
		data.events.add(new MfEvent(Messages.get("HeiligeDreiKoenige"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()),
				true, data));

		// Nationalfeiertag am 17. Maerz, nur 2011
		calendar.set(Calendar.MONTH, Calendar.MARCH);
		calendar.set(Calendar.DAY_OF_MONTH, 17);
		// The date is set every year, but the event is added only in 2011; the Easter step next
		// overwrites both month and day.
		if (calendar.get(Calendar.YEAR) == 2011) {
			data.events.add(new MfEvent(Messages.get("Nationalfeiertag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()),
					true, data));
		}

		// Looked up after calendar moved to March; the year field is unchanged, so the lookup
		// still hits the target year.
		YearRule yearRule = YEAR_RULES.get(calendar.get(Calendar.YEAR));

		// Ostermontag
		calendar.set(Calendar.MONTH, yearRule.month);
		calendar.set(Calendar.DAY_OF_MONTH, yearRule.day);
		// These two steps give a net +1 to Easter Monday.
		calendar.add(Calendar.DAY_OF_MONTH, -2); //Karfreitag = 2 Tage vor Ostersonntag
		calendar.add(Calendar.DAY_OF_MONTH, 3); //Ostermontag
		data.events.add(new MfEvent(Messages.get("Ostermontag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// Christi Himmelfahrt und Pfingstsonntag werden hier nicht eingetragen
		calendar.add(Calendar.DAY_OF_MONTH, 38);
		// +38 and +10 are stepped over so that the +1 below lands on Easter + 50.
		calendar.add(Calendar.DAY_OF_MONTH, 10);

		// Pfingstmontag
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		data.events.add(new MfEvent(Messages.get("Pfingstmontag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// 1. Mai
		calendar.set(Calendar.MONTH, Calendar.MAY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		data.events.add(new MfEvent(Messages.get("TagDerArbeit"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// 2. Juni - Nationalfeiertag
		calendar.set(Calendar.MONTH, Calendar.JUNE);
		// 2 June, also under the Nationalfeiertag key.
		calendar.set(Calendar.DAY_OF_MONTH, 2);
		data.events.add(new MfEvent(Messages.get("Nationalfeiertag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()),
				true, data));

		// 15. August - Maria Himmelfahrt
		calendar.set(Calendar.MONTH, Calendar.AUGUST);
		calendar.set(Calendar.DAY_OF_MONTH, 15);
		data.events.add(new MfEvent(Messages.get("MariaHimmelfahrt"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()),
				true, data));

		// 1. November - Allerheiligen
		calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		data.events.add(new MfEvent(Messages.get("Allerheiligen"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// 8. Dezember - Maria Empfaengnis
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 8);
		data.events.add(new MfEvent(Messages.get("MariaEmpfaengnis"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()),
				true, data));

		// Erster Weihnachtsfeiertag
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 25);
		data.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"), calendar.getTimeInMillis(), TimeFormatter
				.toDate(calendar.getTimeInMillis()), true, data));

		// Zweiter Weihnachtsfeiertag
		calendar.set(Calendar.DAY_OF_MONTH, 26);
		data.events.add(new MfEvent(Messages.get("ZweiterWeihnachtsfeiertag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar
				.getTimeInMillis()), true, data));

	}

    /**
     * Appends holidays for the HC_UK regions chosen by bundesLand. Unlike most add methods it
     * moves several fixed dates off weekends by stepping day forward, and some later steps depend
     * on the month left by earlier ones. It needs day on 1 January and a YEAR_RULES entry for the
     * year.
     */
    private static void addBritish(final MfCalendar calendar, final Calendar day, final HolidayCalendarOptions options) {
        // New Year: unshifted for the five listed regions, moved past a weekend for England and
        // Wales, and moved by its own rule for Scotland. A region in none of the three groups gets
        // no New Year event.
        if (inRegion(
                options,
                HC_UK.Alderney,
                HC_UK.Guernsey,
                HC_UK.IsleOfMan,
                HC_UK.Jersey,
                HC_UK.NordIrland)) {
            //### Neujahr ###
            calendar.events.add(
                    new MfEvent(
                            Messages.get("Neujahr"),
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        } else if (inRegion(options, HC_UK.England, HC_UK.Wales)) {
            //### Neujahr ###
            while ((day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                    (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
                // A Saturday 1 January moves to Monday 3, a Sunday to Monday 2.
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            calendar.events.add(
                    new MfEvent(
                            Messages.get("Neujahr"),
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        } else if (inRegion(options, HC_UK.Schottland)) {
            //### Neujahr ###
            if ((day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                    (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
                // Only when 1 January is on a weekend, the loop steps past Saturday, Sunday and
                // Monday, so the result is a Tuesday. Example: 1 January 2022 is a Saturday,
                // giving Tuesday 4 January.
                while ((day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                        (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) ||
                        (day.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)) {
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            calendar.events.add(
                    new MfEvent(
                            Messages.get("Neujahr"),
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        }

        // 2. January
        day.set(Calendar.DAY_OF_MONTH, 2);
        // The second day of the year is added for Scotland only, under the same Neujahr key, moved
        // past a weekend. In 2022, 2 January is a Sunday and becomes Monday 3 January, so Scotland
        // gets Neujahr events on 4 and 3 January.
        if (inRegion(
                options,
                HC_UK.Schottland)) {
            //### 2. Januar ###
            while ((day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                    (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            calendar.events.add(
                    new MfEvent(
                            Messages.get("Neujahr"),
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        }

        // Saint Patrick
        day.set(Calendar.MONTH, Calendar.MARCH);
        // 17 March for Northern Ireland only, moved to the Monday when it falls on a weekend.
        day.set(Calendar.DAY_OF_MONTH, 17);
        if (inRegion(
                options,
                HC_UK.NordIrland)) {
            while ((day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                    (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            calendar.events.add(
                    new MfEvent(
                            "Saint Patricks Day",
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        }


        //### Karfreitag / Ostermontag ###
        final YearRule easter = YEAR_RULES.get(day.get(Calendar.YEAR));

        // easter.month goes straight into Calendar.MONTH, so it must be zero-based (April is 3). A
        // year with no YEAR_RULES entry leaves easter null, and this line throws
        // NullPointerException.
        day.set(Calendar.MONTH, easter.month);
        day.set(Calendar.DAY_OF_MONTH, easter.day);
        day.add(Calendar.DAY_OF_MONTH, -2); // Karfreitag - two days before Easter Sunday
        // Good Friday for every UK region.
        calendar.events.add(
                new MfEvent(
                        Messages.get("Karfreitag"),
                        day.getTimeInMillis(),
                        TimeFormatter.formatTime(day.getTimeInMillis()),
                        true,
                        calendar));

        // +3 gives Easter Monday, which every region except Scotland gets.
        day.add(Calendar.DAY_OF_MONTH, 3);
        if (notInRegion(options,
                HC_UK.Schottland)) {
            calendar.events.add(
                    new MfEvent(
                            Messages.get("Ostermontag"),
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        }


        //### May Bank Holiday  ###
        day.set(Calendar.MONTH, Calendar.MAY);
        // First Monday of May, searched forward from 1 May. In 2024, 1 May is a Wednesday, so the
        // event lands on 6 May.
        day.set(Calendar.DAY_OF_MONTH, 1);
        while (!(day.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.events.add(
                new MfEvent(
                        "Early May Bank Holiday",
                        day.getTimeInMillis(),
                        TimeFormatter.formatTime(day.getTimeInMillis()),
                        true,
                        calendar));


        // Last Monday of May, searched back from 31 May; 27 May in 2024. day stays in May
        // afterwards, since 25 to 31 May always holds a Monday, and the Liberation Day step relies
        // on that.
        day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
        while (!(day.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)) {
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        calendar.events.add(
                new MfEvent(
                        "Spring Bank Holiday",
                        day.getTimeInMillis(),
                        TimeFormatter.formatTime(day.getTimeInMillis()),
                        true,
                        calendar));


        //### Liberation Day (9. Mai)  ###
        if (inRegion(
                options,
                HC_UK.Guernsey,
                HC_UK.Jersey)) {
            // Only the day is set, so this is 9 May because the month is still May from the step
            // above.
            day.set(Calendar.DAY_OF_MONTH, 9);
            calendar.events.add(
                    new MfEvent(
                            "Liberation Day",
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        }


        //### Senior Race Day (Isle of Man) ###
        if (inRegion(
                options,
                HC_UK.IsleOfMan)) {
            // First Friday of June, then one day forward and the next Friday, so the second
            // Friday. In 2024, 1 June is a Saturday, the first Friday is 7 June and the result is
            // 14 June.
            day.set(Calendar.MONTH, Calendar.JUNE);
            day.set(Calendar.DAY_OF_MONTH, 1);
            while ((day.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY)) {
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
            while ((day.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY)) {
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            calendar.events.add(
                    new MfEvent(
                            "Senior Race Day",
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        }

        //### Tynwald Day (Isle of Man) ###
        if (inRegion(
                options,
                HC_UK.IsleOfMan)) {
            // 5 July, with no weekend shift.
            day.set(Calendar.MONTH, Calendar.JULY);
            day.set(Calendar.DAY_OF_MONTH, 5);
            calendar.events.add(
                    new MfEvent(
                            "Tynwald Day",
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        }


        //### The Battle of the Boyne  ###
        if (inRegion(
                options,
                HC_UK.NordIrland)) {
            day.set(Calendar.MONTH, Calendar.JULY);
            day.set(Calendar.DAY_OF_MONTH, 12);
            // 12 July, moved past a weekend to the Monday.
            while ((day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                    (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            calendar.events.add(
                    new MfEvent(
                            "Battle of the Boyne",
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        }


        // Only the month changes; the day of month left from earlier steps is kept, but both
        // branches below set the day before using it. Regions in neither branch add no August
        // event.
        day.set(Calendar.MONTH, Calendar.AUGUST);

        //### Summer Bank Holiday  ###
        if (inRegion(
                options,
                HC_UK.Schottland)) {
            // Scotland: first Monday of August, searched forward from 1 August.
            day.set(Calendar.DAY_OF_MONTH, 1);
            while (!(day.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)) {
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            calendar.events.add(
                    new MfEvent(
                            "Summer Bank Holiday",
                            Messages.get("Bankfeiertag"),
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        }
        if (inRegion(
                options,
                HC_UK.England, HC_UK.Wales)) {
            // England and Wales: last Monday of August, searched back from 31 August.
            day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
            while (!(day.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)) {
                day.add(Calendar.DAY_OF_MONTH, -1);
            }
            calendar.events.add(
                    new MfEvent(
                            "Summer Bank Holiday",
                            Messages.get("Bankfeiertag"),
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        }


        //### Homecoming Day (Alderney, 15. Dezember) ###
        if (inRegion(
                options,
                HC_UK.Alderney)) {
            // Alderney only, 15 December, no weekend shift.
            day.set(Calendar.MONTH, Calendar.DECEMBER);
            day.set(Calendar.DAY_OF_MONTH, 15);
            calendar.events.add(
                    new MfEvent(
                            "Homecoming Day",
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        }


        //### 1. Weihnachtsfeiertag  ###
        day.set(Calendar.MONTH, Calendar.DECEMBER);
        // Christmas on a weekend steps past Saturday, Sunday and Monday to a Tuesday. 25 December
        // 2021 is a Saturday, so the event is on 28 December.
        day.set(Calendar.DAY_OF_MONTH, 25);
        if ((day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
            while ((day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                    (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) ||
                    (day.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)) {
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        calendar.events.add(
                new MfEvent(
                        Messages.get("ErsterWeihnachtsfeiertag"),
                        day.getTimeInMillis(),
                        TimeFormatter.formatTime(day.getTimeInMillis()),
                        true,
                        calendar));


        //### 2. Weihnachtsfeiertag  ###
        day.set(Calendar.DAY_OF_MONTH, 26);
        // Boxing Day on a weekend moves to the next Monday. In 2021, 26 December is a Sunday,
        // giving 27 December, a day before the shifted Christmas event traced above.
        while ((day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.events.add(
                new MfEvent(
                        Messages.get("ZweiterWeihnachtsfeiertag"),
                        day.getTimeInMillis(),
                        TimeFormatter.formatTime(day.getTimeInMillis()),
                        true,
                        calendar));


    }

    /**
     * Adds public holidays for one year to an MfCalendar as events. Each event gets a label, the epoch
     * time, a formatted time, true and the calendar.
     *
     * Moves adjustedYear in place from the caller's January 1 of the target year. On return it
     * holds the last date computed, so the caller must reset it before reusing it.
     */
    private static void addAmerican(MfCalendar cal, Calendar adjustedYear, HolidayCalendarOptions holidayOptions) {
        MfEvent event;

        // New years day
        event = new MfEvent(Messages.get("Neujahr"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        // New Year's Day is not shifted for weekends; holidayOptions is never read here.
        cal.events.add(event);

        {
            // Third Monday of January: the inner loop finds the next Monday, the count rises, and
            // one day is added to leave it unless it is the third. In 2024, 1 January is a Monday,
            // so the counts fall on 1, 8 and 15 January.
            int mondayCount = 0;
            // Only the day is set; the month is still January from the caller.
            adjustedYear.set(Calendar.DAY_OF_MONTH, 1);
            while (mondayCount < 3) {
                while (adjustedYear.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    adjustedYear.add(Calendar.DAY_OF_MONTH, 1);
                }
                mondayCount++;
                if (mondayCount < 3) {
                    adjustedYear.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
        event = new MfEvent("Martin Luther King Day", adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        {
            int mondayCount = 0;
            // Third Monday of February with the same loop: 5, 12 and 19 February in 2024.
            adjustedYear.set(Calendar.MONTH, Calendar.FEBRUARY);
            adjustedYear.set(Calendar.DAY_OF_MONTH, 1);
            while (mondayCount < 3) {
                while (adjustedYear.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    adjustedYear.add(Calendar.DAY_OF_MONTH, 1);
                }
                mondayCount++;
                if (mondayCount < 3) {
                    adjustedYear.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
        event = new MfEvent("Washingtons Birthday", adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        {
            adjustedYear.set(Calendar.MONTH, Calendar.MAY);
            // getActualMaximum gives 31 for May, and the walk back finds the last Monday: 27 May
            // in 2024.
            adjustedYear.set(Calendar.DAY_OF_MONTH, adjustedYear.getActualMaximum(Calendar.DAY_OF_MONTH));
            while (adjustedYear.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                adjustedYear.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        event = new MfEvent("Memorial Day", adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        // 4 July, not moved for weekends.
        adjustedYear.set(Calendar.MONTH, Calendar.JULY);
        adjustedYear.set(Calendar.DAY_OF_MONTH, 4);

        event = new MfEvent("Independence Day", adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.MONTH, Calendar.SEPTEMBER);
        // First Monday of September: 2 September in 2024, since 1 September is a Sunday.
        adjustedYear.set(Calendar.DAY_OF_MONTH, 1);
        while (adjustedYear.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            adjustedYear.add(Calendar.DAY_OF_MONTH, 1);
        }
        event = new MfEvent(Messages.get("TagDerArbeit"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        {
            int mondayCount = 0;
            // Second Monday of October: in 2024 the loop passes 7 October and stops on 14 October.
            adjustedYear.set(Calendar.MONTH, Calendar.OCTOBER);
            adjustedYear.set(Calendar.DAY_OF_MONTH, 1);
            while (mondayCount < 2) {
                while (adjustedYear.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    adjustedYear.add(Calendar.DAY_OF_MONTH, 1);
                }
                mondayCount++;
                if (mondayCount < 2) {
                    adjustedYear.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }

        event = new MfEvent("Columbus Day", adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.MONTH, Calendar.NOVEMBER);
        // 11 November, no weekend shift.
        adjustedYear.set(Calendar.DAY_OF_MONTH, 11);
        event = new MfEvent("Veterans Day", adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        {
            // Fourth Thursday of November: in 2024 the loop passes 7, 14 and 21 November and stops
            // on 28 November. The day is reset to 1 November first because Veterans Day left it on
            // the 11th.
            int thursdayCount = 0;
            adjustedYear.set(Calendar.MONTH, Calendar.NOVEMBER);
            adjustedYear.set(Calendar.DAY_OF_MONTH, 1);
            while (thursdayCount < 4) {
                while (adjustedYear.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
                    adjustedYear.add(Calendar.DAY_OF_MONTH, 1);
                }
                thursdayCount++;
                if (thursdayCount < 4) {
                    adjustedYear.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
        event = new MfEvent("Thanksgiving Day", adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.MONTH, Calendar.DECEMBER);
        adjustedYear.set(Calendar.DAY_OF_MONTH, 25);
        // Only Christmas shifts: Saturday moves back to Friday 24, Sunday forward to Monday 26. In
        // 2022, 25 December is a Sunday, so the event is on 26 December.
        if (adjustedYear.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            adjustedYear.add(Calendar.DAY_OF_MONTH, -1);
        } else if (adjustedYear.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            adjustedYear.add(Calendar.DAY_OF_MONTH, 1);
        }
        event = new MfEvent("Christmas Day", adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);
    }

    /**
     * Like addAmerican, this expects adjustedYear at January 1 and leaves it moved to December
     * 26.
     */
    private static void addPolish(MfCalendar cal, Calendar adjustedYear, HolidayCalendarOptions holidayOptions) {
        MfEvent event;

        event = new MfEvent(Messages.get("Neujahr"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        // 6 January; the month is still January from the caller.
        adjustedYear.set(Calendar.DAY_OF_MONTH, 6);

        event = new MfEvent(Messages.get("HeiligeDreiKoenige"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);


        // The year must already be in YEAR_RULES; otherwise get returns null and the next line
        // throws a NullPointerException.
        YearRule easterDate = YEAR_RULES.get(adjustedYear.get(Calendar.YEAR));

        adjustedYear.set(Calendar.MONTH, easterDate.month);
        adjustedYear.set(Calendar.DAY_OF_MONTH, easterDate.day);

        // Easter Sunday is an event for Poland as well as the base for the offsets.
        event = new MfEvent(Messages.get("Ostersonntag"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        // Net +1 to Easter Monday; Good Friday gets no event.
        adjustedYear.add(Calendar.DAY_OF_MONTH, -2);
        adjustedYear.add(Calendar.DAY_OF_MONTH, 3);

        event = new MfEvent(Messages.get("Ostermontag"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.add(Calendar.DAY_OF_MONTH, 38); // 39 days since Easter Sunday
        // Together with the +38 above this reaches Pentecost Sunday at Easter + 49, passing
        // Ascension without an event; 19 May for 2024.
        adjustedYear.add(Calendar.DAY_OF_MONTH, 10);

        event = new MfEvent(Messages.get("Pfingstsonntag"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        // +1 and +10 reach Corpus Christi at Easter + 60 without a Pentecost Monday event; 30 May
        // for 2024.
        adjustedYear.add(Calendar.DAY_OF_MONTH, 1);
        adjustedYear.add(Calendar.DAY_OF_MONTH, 10);

        event = new MfEvent(Messages.get("Fronleichnam"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.MONTH, Calendar.MAY);
        adjustedYear.set(Calendar.DAY_OF_MONTH, 1);

        event = new MfEvent(Messages.get("TagDerArbeit"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.MONTH, Calendar.MAY);
        adjustedYear.set(Calendar.DAY_OF_MONTH, 3);

        // 3 May, under the TagDerVerfassung key.
        event = new MfEvent(Messages.get("TagDerVerfassung"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.MONTH, Calendar.AUGUST);
        adjustedYear.set(Calendar.DAY_OF_MONTH, 15);

        event = new MfEvent(Messages.get("MariaHimmelfahrt"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.MONTH, Calendar.NOVEMBER);
        adjustedYear.set(Calendar.DAY_OF_MONTH, 1);

        event = new MfEvent(Messages.get("Allerheiligen"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.MONTH, Calendar.NOVEMBER);
        adjustedYear.set(Calendar.DAY_OF_MONTH, 11);

        // 11 November under the IndependenceDay message key.
        event = new MfEvent(Messages.get("IndependenceDay"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.MONTH, Calendar.DECEMBER);
        adjustedYear.set(Calendar.DAY_OF_MONTH, 25);

        event = new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.DAY_OF_MONTH, 26);
        event = new MfEvent(Messages.get("ZweiterWeihnachtsfeiertag"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);
    }


	/**
	 * Appends Czech holidays; many titles are Czech literals rather than message keys. It needs
	 * calendar on 1 January and a YEAR_RULES entry for the year, never reads options, and leaves
	 * calendar on 26 December.
	 */
	private static void addCzech(MfCalendar cal,  Calendar calendar,  HolidayCalendarOptions options) {
		cal.events.add(new MfEvent("Nový rok",
				calendar.getTimeInMillis(), 
				TimeFormatter.format(calendar.getTimeInMillis()), true, cal));  			
		// bewegliche Feiertage
		YearRule ed = YEAR_RULES.get(calendar.get(Calendar.YEAR));  
		// The year must have an entry in YEAR_RULES, otherwise ed is null and this line throws a
		// NullPointerException.
		calendar.set(Calendar.MONTH, ed.month );
		calendar.set(Calendar.DAY_OF_MONTH, ed.day );    		// Ostersonntag
		calendar.add(Calendar.DAY_OF_MONTH, -2); // JETZT ist Karfreitag
		calendar.add(Calendar.DAY_OF_MONTH, 3); // JETZT ist Ostermontag
		// Only Easter Monday of the Easter pair is added.
		cal.events.add(new MfEvent(Messages.get("Ostermontag"),
				calendar.getTimeInMillis(), 
				TimeFormatter.format(calendar.getTimeInMillis()), true, cal));  
		calendar.add(Calendar.DAY_OF_MONTH, 38); // Christi Himmelfahrt
		calendar.add(Calendar.DAY_OF_MONTH, 10); // Pfingstsonntag
		cal.events.add(new MfEvent(Messages.get("Pfingstsonntag"),
				calendar.getTimeInMillis(), 
				TimeFormatter.format(calendar.getTimeInMillis()), true, cal));  
		// After these two steps calendar is on Corpus Christi, but no event is added for it or for
		// Pentecost Monday; the next lines overwrite month and day.
		calendar.add(Calendar.DAY_OF_MONTH, 1); // Pfingstmontag
		calendar.add(Calendar.DAY_OF_MONTH, 10); // Fronleichnam
		// 01.05.
		calendar.set(Calendar.MONTH, Calendar.MAY );
		calendar.set(Calendar.DAY_OF_MONTH, 1 );
		cal.events.add(new MfEvent(Messages.get("TagDerArbeit"),
				calendar.getTimeInMillis(), 
				TimeFormatter.format(calendar.getTimeInMillis()), true, cal));

		calendar.set(Calendar.MONTH, Calendar.MAY );
		calendar.set(Calendar.DAY_OF_MONTH, 8 );
		// 8 May with a literal Czech title.
		cal.events.add(new MfEvent("Den vítězství", 
				calendar.getTimeInMillis(), 
				TimeFormatter.format(calendar.getTimeInMillis()), true, cal)); 
				

		//////////////////////////////////////////////
		// stehende Feiertage
		//////////////////////////////////////////////

		
        // 05. Juli
		calendar.set(Calendar.MONTH, Calendar.JULY );
		calendar.set(Calendar.DAY_OF_MONTH, 5 );
		// 5 and 6 July, two literal titles on consecutive days.
		cal.events.add(new MfEvent("Cyrila a Metoděj",
				calendar.getTimeInMillis(), 
				TimeFormatter.format(calendar.getTimeInMillis()), true, cal));  
		
        calendar.set(Calendar.DAY_OF_MONTH, 6 );
        cal.events.add(new MfEvent("Den upálení mistra Jana Husa",
        		calendar.getTimeInMillis(), 
        		TimeFormatter.format(calendar.getTimeInMillis()), true, cal)); 
        
      

        // Wenzelstag
        calendar.set(Calendar.MONTH, Calendar.SEPTEMBER );
        calendar.set(Calendar.DAY_OF_MONTH, 28 );
        // 28 September, literal title.
        cal.events.add(new MfEvent("Den české státnosti", 
        		calendar.getTimeInMillis(), 
        		TimeFormatter.format(calendar.getTimeInMillis()), true, cal));
        
        // 28.
        calendar.set(Calendar.MONTH, Calendar.OCTOBER );
        calendar.set(Calendar.DAY_OF_MONTH, 28 );
        cal.events.add(new MfEvent(Messages.get("Nationalfeiertag"), 
        		calendar.getTimeInMillis(), 
        		TimeFormatter.format(calendar.getTimeInMillis()), true, cal));
        
        // 17.
        calendar.set(Calendar.MONTH, Calendar.NOVEMBER );
        calendar.set(Calendar.DAY_OF_MONTH, 17 );
        cal.events.add(new MfEvent("Den boje za svobodu a demokracii", 
        		calendar.getTimeInMillis(), 
        		TimeFormatter.format(calendar.getTimeInMillis()), true, cal));
        
        // 24.
        calendar.set(Calendar.MONTH, Calendar.DECEMBER );
        calendar.set(Calendar.DAY_OF_MONTH, 24 );
        // Christmas Eve is added as well, under the Heiligabend key.
        cal.events.add(new MfEvent(Messages.get("Heiligabend"), 
        		calendar.getTimeInMillis(), 
        		TimeFormatter.format(calendar.getTimeInMillis()), true, cal));   
        
        // 25.
        calendar.set(Calendar.MONTH, Calendar.DECEMBER );
        calendar.set(Calendar.DAY_OF_MONTH, 25 );
        cal.events.add(new MfEvent(Messages.get("ErsterWeihnachtsfeiertag"), 
        		calendar.getTimeInMillis(), 
        		TimeFormatter.format(calendar.getTimeInMillis()), true, cal));   

        // 26.
        calendar.set(Calendar.DAY_OF_MONTH, 26 );
        cal.events.add(new MfEvent(Messages.get("ZweiterWeihnachtsfeiertag"), 
        		calendar.getTimeInMillis(), 
        		TimeFormatter.format(calendar.getTimeInMillis()), true, cal));  
	}


	/**
	 * True when bundesLand equals any listed value; with no values it returns false. The equals
	 * call is made on bundesLand, so it must not be null.
	 */
	private static boolean inRegion(HolidayCalendarOptions options, LabeledValue... countries) {
		for(LabeledValue country : countries) {
			if(options.bundesLand.equals(country)) return true;
		}
		return false;
	}
    /**
     * Inverse of inRegion: true when bundesLand equals none of the values, and also when no values
     * are passed.
     */
    private static boolean notInRegion(HolidayCalendarOptions options, LabeledValue... countries) {
        for(LabeledValue country : countries) {
            if(options.bundesLand.equals(country)) return false;
        }
        return true;
        }

	/**
	 * Easter Sunday for one year as day of month and zero-based month, ready to go into
	 * Calendar.MONTH.
	 */
	private static class YearRule {
		int month;
		int day;
		/**
		 * Parameters come day first, month second, the reverse of the field order; YearRule(31, 2)
		 * means 31 March.
		 */
		public YearRule(int day, int month) {
			this.month = month;
			this.day = day;
		}
	}

    /**Test */
    public static void main(String[] args) {
        // Demonstration entry point. German as default locale gives German weekday titles in
        // addFreeDayEvents and German names in printCalendar.
        Locale.setDefault(new Locale("de", "de"));
        // The bundle is registered and loaded before any add method calls Messages.get.
        Messages.addBundleName("com.selrenix.rest.strings.Reststrings"); //$NON-NLS-1$
        Messages.loadBundles();
        // Obwalden for 2016 only, with free days 7 and 1, which are Calendar's Saturday and
        // Sunday.
        HolidayCalendarOptions options=new HolidayCalendarOptions(HC_CH.Obwalden, 2016, 2016).addFreeDays(7, 1);
        // Prints every country key, then each region label, in the sorted order built by
        // regions().
        for (Map.Entry<String, LabeledValue[]> entry: GermanHolidays.regions().entrySet()) {
            System.out.println("->" + entry.getKey());
            for (LabeledValue region: entry.getValue())
                System.out.println("   "+region.getLabel());
            }
        // getHolidays writes the clamped years back into the options it receives; here it receives
        // the result of Serializer.copy(options).
        MfCalendar cal=GermanHolidays.getHolidays((HolidayCalendarOptions) Serializer.copy(options));
        printCalendar(cal);

        }
    
    /**
     * Prints the name, then one line per event with the start formatted as a weekday, day, month
     * and year in the default locale, appending descr when it is not blank.
     */
    private static void printCalendar(MfCalendar cal) {
        System.out.print("\nKalender " + cal.getName() + "\n");
        SimpleDateFormat sdf=new SimpleDateFormat("EEE', 'dd. MMMM yyyy");
        for(MfEvent event:cal.getEvents()) {
            System.out.print("\n"+sdf.format(event.start)+"  "+event.title);
            if(event.descr!=null && !event.descr.trim().equals("")) System.out.print(" --> "+event.descr);
            }
        }
    
    /**
     * Maps the getValue() of one chosen member of each country to all regions of that country.
     * TreeMap keeps the keys in sorted order.
     */
    public static Map<String, LabeledValue[]> regions() {
        Map<String, LabeledValue[]> result=new TreeMap<>();
        result.put(HC_AT.Burgenland.getValue(), HC_AT.values());
        result.put(HC_BE.alleRegionen.getValue(), HC_BE.values());
        result.put(HC_CH.Aargau.getValue(), HC_CH.values());
        result.put(HC_CZ.alleRegionen.getValue(), HC_CZ.values());
        result.put(HC_DE.BadenWuerttemberg.getValue(), HC_DE.values());
        result.put(HC_FR.alleRegionen.getValue(),  HC_FR.values());
        result.put(HC_IT.alleRegionen.getValue(), HC_IT.values());
        result.put(HC_LU.alleRegionen.getValue(), HC_LU.values());
        result.put(HC_NL.alleRegionen.getValue(), HC_NL.values());
        result.put(HC_PL.alleRegionen.getValue(), HC_PL.values());
        result.put(HC_UK.Alderney.getValue(), HC_UK.values());
        result.put(HC_US.alleRegionen.getValue(), HC_US.values());
        // Replacing the value of a key already in a TreeMap is not a structural change, so calling
        // put while iterating keySet does not fail.
        for(String name: result.keySet()) {
            LabeledValue[] regions=result.get(name);
            // Sorts each region array in place by label, then stores the same array back under its
            // key.
            Arrays.sort(regions, new Comparator<LabeledValue>() {
                @Override
                public int compare(LabeledValue c1, LabeledValue c2) {
                    return c1.getLabel().compareTo(c2.getLabel());
                    }
                });
            result.put(name, regions);
            }
        return result;
        }

}
