package com.selrenix.rest.holiday;

import com.selrenix.rest.localization.Localizer;
import com.selrenix.rest.mfdata.calendar.HolidayCalendarOptions;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.tools.TimeFormatter;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Holiday lists are appended to a given MfCalendar. Movable dates are offsets from the Easter
 * Sunday held in rules for the year.
 */
public class GermanHolidays
{
	// Easter Sunday date per year
	private static final HashMap<Integer, YearRule> rules = new HashMap<Integer, YearRule>();

	/**
	 * Appends holidays for the year cal is in. The first event uses cal as it is, so it must
	 * already be on 1 January. cal is left on 25 December, and its time of day carries into every
	 * event.
	 */
	private static void addBelgianHolidays(MfCalendar calendar, Calendar cal,
			HolidayCalendarOptions options)
	{
		calendar.events.add(new MfEvent(Localizer.localized("Neujahr"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		// A year missing from rules gives null here and a NullPointerException on the next line.
		// month goes into Calendar.MONTH, so it must be zero-based.
		YearRule easterYearRule = rules.get(cal.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, easterYearRule.month);
		cal.set(Calendar.DAY_OF_MONTH, easterYearRule.day);
		calendar.events.add(new MfEvent(Localizer.localized("Ostersonntag"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		// The net step is +1 day, giving Easter Monday.
		cal.add(Calendar.DAY_OF_MONTH, -2);
		cal.add(Calendar.DAY_OF_MONTH, 3);
		calendar.events.add(new MfEvent(Localizer.localized("Ostermontag"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		// This is Easter + 39 days (1 + 38).
		cal.add(Calendar.DAY_OF_MONTH, 38);
		calendar.events.add(new MfEvent(Localizer.localized("Christihimmelfahrt"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));
		
		// This is Easter + 49 days; the next step gives Easter + 50.
		cal.add(Calendar.DAY_OF_MONTH, 10);
		calendar.events.add(new MfEvent(Localizer.localized("Pfingstsonntag"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));
		
		cal.add(Calendar.DAY_OF_MONTH, 1);
		calendar.events.add(new MfEvent(Localizer.localized("Pfingstmontag"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		// The year is kept. Calendar resolves set fields lazily, so setting month then day never
		// rolls over, even from a late Pentecost date. Events are therefore not in date order.
		cal.set(Calendar.MONTH, Calendar.MAY);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		calendar.events.add(new MfEvent(Localizer.localized("TagDerArbeit"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));
		
		cal.set(Calendar.MONTH, Calendar.JULY);
		cal.set(Calendar.DAY_OF_MONTH, 21);
		calendar.events.add(new MfEvent(Localizer.localized("Nationalfeiertag"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		cal.set(Calendar.MONTH, Calendar.AUGUST);
		cal.set(Calendar.DAY_OF_MONTH, 15);
		calendar.events.add(new MfEvent(Localizer.localized("MariaHimmelfahrt"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));
		
		cal.set(Calendar.MONTH, Calendar.NOVEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		calendar.events.add(new MfEvent(Localizer.localized("Allerheiligen"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		cal.set(Calendar.MONTH, Calendar.NOVEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 11);
		calendar.events.add(new MfEvent("Armistice Day", cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		cal.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 25);
		calendar.events.add(new MfEvent(Localizer.localized("ErsterWeihnachtsfeiertag"),
				cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

	}

	/**
	 * Has the same precondition on cal as above, and leaves cal on 26 December.
	 */
	private static void addLuxembourgHolidays(MfCalendar calendar, Calendar cal,
			HolidayCalendarOptions options)
	{
		calendar.events.add(new MfEvent(Localizer.localized("Neujahr"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		YearRule easterYearRule = rules.get(cal.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, easterYearRule.month);
		cal.set(Calendar.DAY_OF_MONTH, easterYearRule.day);

		cal.add(Calendar.DAY_OF_MONTH, -2);
		cal.add(Calendar.DAY_OF_MONTH, 3);
		calendar.events.add(new MfEvent(Localizer.localized("Ostermontag"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		cal.add(Calendar.DAY_OF_MONTH, 38);
		calendar.events.add(new MfEvent(Localizer.localized("Christihimmelfahrt"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));
		
		// Steps through Pentecost Sunday to Easter + 50 without adding a Sunday event; Easter
		// Sunday is not added either.
		cal.add(Calendar.DAY_OF_MONTH, 10);
		cal.add(Calendar.DAY_OF_MONTH, 1);

		calendar.events.add(new MfEvent(Localizer.localized("Pfingstmontag"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		cal.set(Calendar.MONTH, Calendar.MAY);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		calendar.events.add(new MfEvent(Localizer.localized("TagDerArbeit"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));
		
		cal.set(Calendar.MONTH, Calendar.JUNE);
		cal.set(Calendar.DAY_OF_MONTH, 23);
		calendar.events.add(new MfEvent(Localizer.localized("Nationalfeiertag"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		cal.set(Calendar.MONTH, Calendar.AUGUST);
		cal.set(Calendar.DAY_OF_MONTH, 15);
		calendar.events.add(new MfEvent(Localizer.localized("MariaHimmelfahrt"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));
		
		cal.set(Calendar.MONTH, Calendar.NOVEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		calendar.events.add(new MfEvent(Localizer.localized("Allerheiligen"), cal.getTimeInMillis(),
				TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		cal.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 25);
		calendar.events.add(new MfEvent(Localizer.localized("ErsterWeihnachtsfeiertag"),
				cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

		// The month stays December from the previous set.
		cal.set(Calendar.DAY_OF_MONTH, 26);
		calendar.events.add(new MfEvent(Localizer.localized("ZweiterWeihnachtsfeiertag"),
				cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, calendar));

	}


}
