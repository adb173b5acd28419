package com.selrenix.rest.holiday;

import com.selrenix.rest.mfdata.calendar.HolidayCalendarOptions;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.rest.text.Localizer;
import com.selrenix.tools.TimeFormatter;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Adds public holidays for one year to an MfCalendar as events. Each event gets a label, the epoch
 * time, a formatted time, true and the calendar.
 */
public class GermanHolidays {

    /**
     * Maps a year to its Easter Sunday month and day. It is only read here, so it must be filled
     * for every year requested.
     */
    private static final HashMap<Integer, EasterDate> easterByYear = new HashMap<>();

    /**
     * Moves adjustedYear in place from the caller's January 1 of the target year. On return it
     * holds the last date computed, so the caller must reset it before reusing it.
     */
    private static void addUSHolidays(MfCalendar cal, Calendar adjustedYear, HolidayCalendarOptions holidayOptions) {
        MfEvent event;

        // New years day
        event = new MfEvent(Localizer.localize("Neujahr"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        {
            int mondayCount = 0;
            // Only the day is reset. This relies on adjustedYear still being in January, as passed
            // in.
            adjustedYear.set(Calendar.DAY_OF_MONTH, 1);
            while (mondayCount < 3) {
                while (adjustedYear.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    adjustedYear.add(Calendar.DAY_OF_MONTH, 1);
                }
                mondayCount++;
                // Step past the Monday just found so the inner loop finds the next one. If the 1st
                // is a Monday, the third Monday is the 15th.
                if (mondayCount < 3) {
                    adjustedYear.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
        event = new MfEvent("Martin Luther King Day", adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        {
            int mondayCount = 0;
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
            // Start at May's last day and walk back, giving the last Monday. If May 31 is a
            // Sunday, the result is May 25.
            adjustedYear.set(Calendar.DAY_OF_MONTH, adjustedYear.getActualMaximum(Calendar.DAY_OF_MONTH));
            while (adjustedYear.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                adjustedYear.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        event = new MfEvent("Memorial Day", adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.MONTH, Calendar.JULY);
        adjustedYear.set(Calendar.DAY_OF_MONTH, 4);

        event = new MfEvent("Independence Day", adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.MONTH, Calendar.SEPTEMBER);
        adjustedYear.set(Calendar.DAY_OF_MONTH, 1);
        while (adjustedYear.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            adjustedYear.add(Calendar.DAY_OF_MONTH, 1);
        }
        event = new MfEvent(Localizer.localize("TagDerArbeit"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        {
            int mondayCount = 0;
            adjustedYear.set(Calendar.MONTH, Calendar.OCTOBER);
            adjustedYear.set(Calendar.DAY_OF_MONTH, 1);
            // Second Monday of October, always between the 8th and the 14th.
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
        adjustedYear.set(Calendar.DAY_OF_MONTH, 11);
        event = new MfEvent("Veterans Day", adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        {
            // Fourth Thursday of November, always between the 22nd and the 28th.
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
        if (adjustedYear.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || adjustedYear.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            while (adjustedYear.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || adjustedYear.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || adjustedYear.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                adjustedYear.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        event = new MfEvent("Christmas Day", adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);
    }

    /**
     * Like addUSHolidays, this expects adjustedYear at January 1 and leaves it moved to December
     * 26.
     */
    private static void addGermanHolidays(MfCalendar cal, Calendar adjustedYear, HolidayCalendarOptions holidayOptions) {
        MfEvent event;

        event = new MfEvent(Localizer.localize("Neujahr"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        // Only the day is set, so this relies on the month still being January.
        adjustedYear.set(Calendar.DAY_OF_MONTH, 6);

        event = new MfEvent(Localizer.localize("HeiligeDreiKoenige"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);


        // The year must already be in easterByYear; otherwise get returns null and the next line
        // throws a NullPointerException.
        EasterDate easterDate = easterByYear.get(adjustedYear.get(Calendar.YEAR));

        // easterDate.month goes straight into Calendar.MONTH, so it must use Calendar's zero-based
        // months (Calendar.APRIL is 3).
        adjustedYear.set(Calendar.MONTH, easterDate.month);
        adjustedYear.set(Calendar.DAY_OF_MONTH, easterDate.day);

        event = new MfEvent(Localizer.localize("Ostersonntag"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        // The net move is one day, from Easter Sunday to Easter Monday. Each later step is
        // relative to the date before it, so changing one offset shifts every holiday after it.
        adjustedYear.add(Calendar.DAY_OF_MONTH, -2);
        adjustedYear.add(Calendar.DAY_OF_MONTH, 3);

        event = new MfEvent(Localizer.localize("Ostermontag"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.add(Calendar.DAY_OF_MONTH, 38); // 39 days since Easter Sunday
        // Easter plus 39 plus 10 is Easter plus 49, Pentecost Sunday.
        adjustedYear.add(Calendar.DAY_OF_MONTH, 10);

        event = new MfEvent(Localizer.localize("Pfingstsonntag"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        // Pentecost Sunday plus 1 is Easter plus 50; plus 10 more is Easter plus 60, Corpus
        // Christi.
        adjustedYear.add(Calendar.DAY_OF_MONTH, 1);
        adjustedYear.add(Calendar.DAY_OF_MONTH, 10);

        event = new MfEvent(Localizer.localize("Fronleichnam"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        // Month and day are both set, so this no longer depends on the Easter-based position left
        // by the steps above.
        adjustedYear.set(Calendar.MONTH, Calendar.MAY);
        adjustedYear.set(Calendar.DAY_OF_MONTH, 1);

        event = new MfEvent(Localizer.localize("TagDerArbeit"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.MONTH, Calendar.MAY);
        adjustedYear.set(Calendar.DAY_OF_MONTH, 3);

        event = new MfEvent(Localizer.localize("TagDerVerfassung"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.MONTH, Calendar.AUGUST);
        adjustedYear.set(Calendar.DAY_OF_MONTH, 15);

        event = new MfEvent(Localizer.localize("MariaHimmelfahrt"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.MONTH, Calendar.NOVEMBER);
        adjustedYear.set(Calendar.DAY_OF_MONTH, 1);

        event = new MfEvent(Localizer.localize("Allerheiligen"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.MONTH, Calendar.NOVEMBER);
        adjustedYear.set(Calendar.DAY_OF_MONTH, 11);

        event = new MfEvent(Localizer.localize("IndependenceDay"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.MONTH, Calendar.DECEMBER);
        adjustedYear.set(Calendar.DAY_OF_MONTH, 25);

        event = new MfEvent(Localizer.localize("ErsterWeihnachtsfeiertag"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);

        adjustedYear.set(Calendar.DAY_OF_MONTH, 26);
        event = new MfEvent(Localizer.localize("ZweiterWeihnachtsfeiertag"), adjustedYear.getTimeInMillis(), TimeFormatter.format(adjustedYear.getTimeInMillis()), true, cal);
        cal.events.add(event);
    }

}
