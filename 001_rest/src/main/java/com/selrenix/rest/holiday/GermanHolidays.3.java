package com.selrenix.rest.holiday;

import com.selrenix.rest.mfdata.calendar.HolidayCalendarOptions;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.rest.translation.Translator;
import com.selrenix.tools.TimeFormatter;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Adds holiday events to an MfCalendar by moving one caller-supplied Calendar through a single
 * year. The Calendar is left changed.
 */
public class GermanHolidays {
	/**
	 * Easter dates keyed by year. The month goes straight into Calendar.MONTH, so it must be a
	 * zero-based Calendar month constant.
	 */
	private static final HashMap<Integer, EasterDate> yearRules = new HashMap<Integer, EasterDate>();
	/**
	 * Requires cal on January 1 and a yearRules entry for that year, otherwise easter.month throws
	 * a NullPointerException. Leaves cal on December 26.
	 */
	private static void addFederalHolidays(MfCalendar mfCal, Calendar cal,
			HolidayCalendarOptions opts) {

		mfCal.events.add(new MfEvent(Translator.holiday("Neujahr"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		cal.set(Calendar.DAY_OF_MONTH, 6);
		mfCal.events.add(new MfEvent(Translator.holiday("HeiligeDreiKoenige"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		// The Easter-relative steps below all chain off cal's current date, so this must come
		// before them.
		EasterDate easter = yearRules.get(cal.get(Calendar.YEAR));
	
		cal.set(Calendar.MONTH, easter.month);
		cal.set(Calendar.DAY_OF_MONTH, easter.day);

		// Net +1 day, so cal lands on Easter Monday. No event is added at the -2 step.
		cal.add(Calendar.DAY_OF_MONTH, -2);
		cal.add(Calendar.DAY_OF_MONTH, +3);
		mfCal.events.add(new MfEvent(Translator.holiday("Ostermontag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));

		//39 days after easter
		cal.add(Calendar.DAY_OF_MONTH, +38);
		mfCal.events.add(new MfEvent(Translator.holiday("Christihimmelfahrt"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		//+50 days after easter
		cal.add(Calendar.DAY_OF_MONTH, +10);
		// Running total 39 + 10 + 1 = 50 days after Easter.
		cal.add(Calendar.DAY_OF_MONTH, +1);
		mfCal.events.add(new MfEvent(Translator.holiday("Pfingstmontag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		//+60 days after easter
		cal.add(Calendar.DAY_OF_MONTH, +10);
		mfCal.events.add(new MfEvent(Translator.holiday("Fronleichnam"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		// From here dates are absolute, so the Easter chain above must stay before this point.
		// Month and day are both set before the next read, so a leftover day such as 31 cannot
		// roll into another month.
		cal.set(Calendar.MONTH, Calendar.MAY);
		cal.set(Calendar.DAY_OF_MONTH, 1);

		mfCal.events.add(new MfEvent(Translator.holiday("Staatsfeiertag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		cal.set(Calendar.MONTH, Calendar.AUGUST);
		cal.set(Calendar.DAY_OF_MONTH, 15);

		mfCal.events.add(new MfEvent(Translator.holiday("MariaHimmelfahrt"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		cal.set(Calendar.MONTH, Calendar.OCTOBER);
		cal.set(Calendar.DAY_OF_MONTH, 26);

		mfCal.events.add(new MfEvent(Translator.holiday("Nationalfeiertag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		cal.set(Calendar.MONTH, Calendar.NOVEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 1);

		mfCal.events.add(new MfEvent(Translator.holiday("Allerheiligen"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		cal.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 8);

		mfCal.events.add(new MfEvent(Translator.holiday("MariaEmpfaengnis"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		cal.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 25);

		mfCal.events.add(new MfEvent(Translator.holiday("ErsterWeihnachtsfeiertag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
	
		// Month is still December from the step above.
		cal.set(Calendar.DAY_OF_MONTH, 26);

		mfCal.events.add(new MfEvent(Translator.holiday("ZweiterWeihnachtsfeiertag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
	}


	/**
	 * Same preconditions as addFederalHolidays.
	 */
	private static void addRegionalHolidays(MfCalendar mfCal, Calendar cal,
			HolidayCalendarOptions opts) {
		

		mfCal.events.add(new MfEvent(Translator.holiday("Neujahr"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		EasterDate easter = yearRules.get(cal.get(Calendar.YEAR));
		
		cal.set(Calendar.MONTH, easter.month);
		cal.set(Calendar.DAY_OF_MONTH, easter.day);

		// Two days before Easter Sunday. The +3 below then gives Easter + 1.
		cal.add(Calendar.DAY_OF_MONTH, -2);
		
		mfCal.events.add(new MfEvent(Translator.holiday("Karfreitag"), Translator.holiday("Landkreisabhaengig"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));

		
		cal.add(Calendar.DAY_OF_MONTH, +3);
		mfCal.events.add(new MfEvent(Translator.holiday("Ostermontag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));

		//39 days after easter
		cal.add(Calendar.DAY_OF_MONTH, +38);
		mfCal.events.add(new MfEvent(Translator.holiday("Christihimmelfahrt"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		//+49 days after easter
		cal.add(Calendar.DAY_OF_MONTH, +10);
		
		// Running total 1 + 38 + 10 = 49 days after Easter.
		mfCal.events.add(new MfEvent(Translator.holiday("Pfingstsonntag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		cal.add(Calendar.DAY_OF_MONTH, +1);
		mfCal.events.add(new MfEvent(Translator.holiday("Pfingstmontag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
		// koningsdag is april 27 if it's not sunday
		//koningsdag is april 26 if april 27 is sunday
		
		cal.set(Calendar.MONTH, Calendar.APRIL);
		cal.set(Calendar.DAY_OF_MONTH, 27);
		
		// Read after both fields are set, so this is the weekday of April 27 in the same year.
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			cal.set(Calendar.DAY_OF_MONTH, 26);
		} 
		
		mfCal.events.add(new MfEvent("Koningsdag", cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
	
		cal.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 25);

		mfCal.events.add(new MfEvent(Translator.holiday("ErsterWeihnachtsfeiertag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
	
		cal.set(Calendar.DAY_OF_MONTH, 26);

		mfCal.events.add(new MfEvent(Translator.holiday("ZweiterWeihnachtsfeiertag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()), true, mfCal));
		
	}
	
	

}
