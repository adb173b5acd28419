package com.selrenix.rest.holiday;

import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.calendar.HolidayCalendarOptions;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.tools.TimeFormatter;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Adds public holidays to an MfCalendar for one year. Movable feasts are counted from the Easter
 * Sunday stored per year in yearRules.
 */
public class GermanHolidays {

	// Datum des Ostersonntags je Jahr
	private static final HashMap<Integer, YearRule> yearRules = new HashMap<Integer, YearRule>();

	/**
	 * The calendar must be set to 1 January of the wanted year, because Neujahr is read straight
	 * from it. The calendar is changed in place and left on 26 December.
	 */
	private static void addHolidays(MfCalendar data, Calendar calendar, HolidayCalendarOptions holidayOptions) {

		// Neujahr
		data.events.add(new MfEvent(Messages.localize("Neujahr"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// A year with no entry returns null, and the next line then throws a NullPointerException.
		YearRule yearRule = yearRules.get(calendar.get(Calendar.YEAR));
		// Karfreitag
		calendar.set(Calendar.MONTH, yearRule.month);
		calendar.set(Calendar.DAY_OF_MONTH, yearRule.day);
		// The offsets below add up from this day, so their order matters. If Easter Sunday is 4
		// April, the dates are 2 Apr, then 5 Apr (+3), 13 May (+38), 23 May (+10) and 24 May (+1).
		calendar.add(Calendar.DAY_OF_MONTH, -2); //Karfreitag = 2 Tage vor Ostersonntag
		data.events.add(new MfEvent(Messages.localize("Karfreitag"), Messages.localize("Gemeindeabhaengig"), calendar.getTimeInMillis(), TimeFormatter
				.toDate(calendar.getTimeInMillis()), true, data));

		// Ostermontag
		calendar.add(Calendar.DAY_OF_MONTH, 3);
		data.events.add(new MfEvent(Messages.localize("Ostermontag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// Christi Himmelfahrt
		calendar.add(Calendar.DAY_OF_MONTH, 38);
		data.events.add(new MfEvent(Messages.localize("Christihimmelfahrt"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()),
				true, data));

		// Pfingstsonntag
		calendar.add(Calendar.DAY_OF_MONTH, 10);
		data.events.add(new MfEvent(Messages.localize("Pfingstsonntag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// Pfingstmontag
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		data.events.add(new MfEvent(Messages.localize("Pfingstmontag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// 1. Mai
		calendar.set(Calendar.MONTH, 4);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		data.events.add(new MfEvent(Messages.localize("TagDerArbeit"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// 8. Mai
		calendar.set(Calendar.MONTH, 4);
		calendar.set(Calendar.DAY_OF_MONTH, 8);
		data.events.add(new MfEvent("8 Mai 1945", calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true, data));

		// 14. Juli
		calendar.set(Calendar.MONTH, 6);
		calendar.set(Calendar.DAY_OF_MONTH, 14);
		data.events.add(new MfEvent("Fête Nationale", calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true, data));

		// 15. August - Maria Himmelfahrt
		calendar.set(Calendar.MONTH, 7);
		calendar.set(Calendar.DAY_OF_MONTH, 15);
		data.events.add(new MfEvent(Messages.localize("MariaHimmelfahrt"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()),
				true, data));

		// 1. November - Allerheiligen
		calendar.set(Calendar.MONTH, 10);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		data.events.add(new MfEvent(Messages.localize("Allerheiligen"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// 11. November - Armistice Day
		calendar.set(Calendar.MONTH, 10);
		calendar.set(Calendar.DAY_OF_MONTH, 11);
		data.events.add(new MfEvent(Messages.localize("Armistice"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// Erster Weihnachtsfeiertag
		calendar.set(Calendar.MONTH, 11);
		calendar.set(Calendar.DAY_OF_MONTH, 25);
		data.events.add(new MfEvent(Messages.localize("ErsterWeihnachtsfeiertag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar
				.getTimeInMillis()), true, data));

		// Zweiter Weihnachtsfeiertag
		calendar.set(Calendar.DAY_OF_MONTH, 26);
		data.events.add(new MfEvent(Messages.localize("ZweiterWeihnachtsfeiertag"), Messages.localize("Gemeindeabhaengig"), calendar.getTimeInMillis(),
				TimeFormatter.toDate(calendar.getTimeInMillis()), true, data));

	}

	/**
	 * Same precondition and side effect as addHolidays, but with another set of holidays.
	 */
	private static void addHolidaysVariant(MfCalendar data, Calendar calendar, HolidayCalendarOptions holidayOptions) {
		// Neujahr
		data.events.add(new MfEvent(Messages.localize("Neujahr"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true, data));

		// Heilige Drei Koenige
		calendar.set(Calendar.DAY_OF_MONTH, 6);
		data.events.add(new MfEvent(Messages.localize("HeiligeDreiKoenige"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()),
				true, data));

		// Nationalfeiertag am 17. Maerz, nur 2011
		calendar.set(Calendar.MONTH, 2);
		calendar.set(Calendar.DAY_OF_MONTH, 17);
		// YEAR is not changed by setting the month and day, so this still tests the year passed
		// in.
		if (calendar.get(Calendar.YEAR) == 2011) {
			data.events.add(new MfEvent(Messages.localize("Nationalfeiertag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()),
					true, data));
		}

		YearRule yearRule = yearRules.get(calendar.get(Calendar.YEAR));

		// Ostermontag
		calendar.set(Calendar.MONTH, yearRule.month);
		calendar.set(Calendar.DAY_OF_MONTH, yearRule.day);
		calendar.add(Calendar.DAY_OF_MONTH, -2); //Karfreitag = 2 Tage vor Ostersonntag
		// Together with the line above, this lands on Easter Sunday + 1.
		calendar.add(Calendar.DAY_OF_MONTH, 3); //Ostermontag
		data.events.add(new MfEvent(Messages.localize("Ostermontag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// Christi Himmelfahrt und Pfingstsonntag werden hier nicht eingetragen
		calendar.add(Calendar.DAY_OF_MONTH, 38);
		calendar.add(Calendar.DAY_OF_MONTH, 10);

		// Pfingstmontag
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		data.events.add(new MfEvent(Messages.localize("Pfingstmontag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// 1. Mai
		calendar.set(Calendar.MONTH, 4);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		data.events.add(new MfEvent(Messages.localize("TagDerArbeit"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// 2. Juni - Nationalfeiertag
		calendar.set(Calendar.MONTH, 5);
		calendar.set(Calendar.DAY_OF_MONTH, 2);
		data.events.add(new MfEvent(Messages.localize("Nationalfeiertag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()),
				true, data));

		// 15. August - Maria Himmelfahrt
		calendar.set(Calendar.MONTH, 7);
		calendar.set(Calendar.DAY_OF_MONTH, 15);
		data.events.add(new MfEvent(Messages.localize("MariaHimmelfahrt"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()),
				true, data));

		// 1. November - Allerheiligen
		calendar.set(Calendar.MONTH, 10);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		data.events.add(new MfEvent(Messages.localize("Allerheiligen"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()), true,
				data));

		// 8. Dezember - Maria Empfaengnis
		calendar.set(Calendar.MONTH, 11);
		calendar.set(Calendar.DAY_OF_MONTH, 8);
		data.events.add(new MfEvent(Messages.localize("MariaEmpfaengnis"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar.getTimeInMillis()),
				true, data));

		// Erster Weihnachtsfeiertag
		calendar.set(Calendar.MONTH, 11);
		calendar.set(Calendar.DAY_OF_MONTH, 25);
		data.events.add(new MfEvent(Messages.localize("ErsterWeihnachtsfeiertag"), calendar.getTimeInMillis(), TimeFormatter
				.toDate(calendar.getTimeInMillis()), true, data));

		// Zweiter Weihnachtsfeiertag
		calendar.set(Calendar.DAY_OF_MONTH, 26);
		data.events.add(new MfEvent(Messages.localize("ZweiterWeihnachtsfeiertag"), calendar.getTimeInMillis(), TimeFormatter.toDate(calendar
				.getTimeInMillis()), true, data));

	}

}
