package com.selrenix.rest.holiday;

import com.selrenix.rest.localization.Translator;
import com.selrenix.rest.mfdata.calendar.HC_UK;
import com.selrenix.rest.mfdata.calendar.HolidayCalendarOptions;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.tools.TimeFormatter;
import java.util.Calendar;
import java.util.HashMap;

public class GermanHolidays {

    // Easter Sunday per year
    private static final HashMap<Integer, EasterDate> easterDates = new HashMap<Integer, EasterDate>();


    /**
     * Adds this year's holidays for the regions chosen in options to calendar.events, moving one
     * Calendar forward through the year. The incoming day is recorded as New Year's Day without
     * being changed, and later steps set only the fields they need. So day must arrive on 1
     * January of the wanted year. Its year and time of day carry into every event, and the
     * caller's object is left modified.
     */
    private static void addHolidays(final MfCalendar calendar, final Calendar day, final HolidayCalendarOptions options) {
        if (appliesTo(
                options,
                HC_UK.Alderney,
                HC_UK.Guernsey,
                HC_UK.IsleOfMan,
                HC_UK.Jersey,
                HC_UK.NordIrland)) {
            //### Neujahr ###
            calendar.events.add(
                    new MfEvent(
                            Translator.translate("Neujahr"),
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        } else if (appliesTo(options, HC_UK.England, HC_UK.Wales)) {
            //### Neujahr ###
            while ((day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                    (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
                // A weekend New Year's Day moves to the next Monday, so Saturday 1 January gives
                // Monday 3.
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            calendar.events.add(
                    new MfEvent(
                            Translator.translate("Neujahr"),
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        } else if (appliesTo(options, HC_UK.Schottland)) {
            //### Neujahr ###
            if ((day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                    (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
                // This is reached only when 1 January falls on a weekend. Monday is skipped too,
                // so a Saturday gives Tuesday 4 January and a Sunday gives Tuesday 3.
                while ((day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                        (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) ||
                        (day.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)) {
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            calendar.events.add(
                    new MfEvent(
                            Translator.translate("Neujahr"),
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        }

        // 2. January
        day.set(Calendar.DAY_OF_MONTH, 2);
        // The month is still January, and setting the day to 2 discards any shift made for New
        // Year's Day.
        if (appliesTo(
                options,
                HC_UK.Schottland)) {
            //### 2. Januar ###
            while ((day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                    (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            calendar.events.add(
                    new MfEvent(
                            Translator.translate("Neujahr"),
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        }

        // Saint Patrick
        day.set(Calendar.MONTH, Calendar.MARCH);
        day.set(Calendar.DAY_OF_MONTH, 17);
        if (appliesTo(
                options,
                HC_UK.NordIrland)) {
            // A weekend 17 March moves to the following Monday. The year does not change, so the
            // Easter lookup below still uses the same year.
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
        final EasterDate easter = easterDates.get(day.get(Calendar.YEAR));

        // easter.month goes straight into Calendar.MONTH, so it must be zero-based (April is 3). A
        // year with no easterDates entry leaves easter null, and this line throws
        // NullPointerException.
        day.set(Calendar.MONTH, easter.month);
        day.set(Calendar.DAY_OF_MONTH, easter.day);
        day.add(Calendar.DAY_OF_MONTH, -2); // Karfreitag - two days before Easter Sunday
        calendar.events.add(
                new MfEvent(
                        Translator.translate("Karfreitag"),
                        day.getTimeInMillis(),
                        TimeFormatter.formatTime(day.getTimeInMillis()),
                        true,
                        calendar));

        // Good Friday plus three days is Easter Monday.
        day.add(Calendar.DAY_OF_MONTH, 3);
        if (isActive(options,
                HC_UK.Schottland)) {
            calendar.events.add(
                    new MfEvent(
                            Translator.translate("Ostermontag"),
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        }


        //### May Bank Holiday  ###
        day.set(Calendar.MONTH, Calendar.MAY);
        day.set(Calendar.DAY_OF_MONTH, 1);
        // This finds the first Monday of May, so a Saturday 1 May gives Monday 3 May.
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


        // This finds the last Monday of May by counting back from the month's last day. 31 May
        // 2021 is itself a Monday and stays.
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
        if (appliesTo(
                options,
                HC_UK.Guernsey,
                HC_UK.Jersey)) {
            // Only the day is set here, so this relies on the month still being May from the bank
            // holiday steps above.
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
        if (appliesTo(
                options,
                HC_UK.IsleOfMan)) {
            day.set(Calendar.MONTH, Calendar.JUNE);
            day.set(Calendar.DAY_OF_MONTH, 1);
            // This finds the second Friday of June: first the first Friday, then one day past it,
            // then the next Friday. June 2021 starts on a Tuesday, giving 4 June and then 11 June.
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
        if (appliesTo(
                options,
                HC_UK.IsleOfMan)) {
            day.set(Calendar.MONTH, Calendar.JULY);
            // This is a fixed date with no weekend shift, as is Homecoming Day below.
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
        if (appliesTo(
                options,
                HC_UK.NordIrland)) {
            day.set(Calendar.MONTH, Calendar.JULY);
            day.set(Calendar.DAY_OF_MONTH, 12);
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


        // The leftover day of month stays until each branch below sets its own. Any leftover from
        // May or July fits within August's 31 days.
        day.set(Calendar.MONTH, Calendar.AUGUST);

        //### Summer Bank Holiday  ###
        if (appliesTo(
                options,
                HC_UK.Schottland)) {
            day.set(Calendar.DAY_OF_MONTH, 1);
            while (!(day.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)) {
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            calendar.events.add(
                    new MfEvent(
                            "Summer Bank Holiday",
                            Translator.translate("Bankfeiertag"),
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        }
        if (appliesTo(
                options,
                HC_UK.England, HC_UK.Wales)) {
            // This finds the last Monday of August. 31 August 2021 is a Tuesday, giving Monday 30.
            day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
            while (!(day.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)) {
                day.add(Calendar.DAY_OF_MONTH, -1);
            }
            calendar.events.add(
                    new MfEvent(
                            "Summer Bank Holiday",
                            Translator.translate("Bankfeiertag"),
                            day.getTimeInMillis(),
                            TimeFormatter.formatTime(day.getTimeInMillis()),
                            true,
                            calendar));
        }


        //### Homecoming Day (Alderney, 15. Dezember) ###
        if (appliesTo(
                options,
                HC_UK.Alderney)) {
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
        day.set(Calendar.DAY_OF_MONTH, 25);
        // A weekend Christmas Day also skips Monday. 25 December on a Saturday lands on Tuesday
        // 28, and on a Sunday it lands on Tuesday 27.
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
                        Translator.translate("ErsterWeihnachtsfeiertag"),
                        day.getTimeInMillis(),
                        TimeFormatter.formatTime(day.getTimeInMillis()),
                        true,
                        calendar));


        //### 2. Weihnachtsfeiertag  ###
        day.set(Calendar.DAY_OF_MONTH, 26);
        // This starts again from 26 December, whatever shift was made above. A Sunday 26th moves
        // to Monday 27.
        while ((day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.events.add(
                new MfEvent(
                        Translator.translate("ZweiterWeihnachtsfeiertag"),
                        day.getTimeInMillis(),
                        TimeFormatter.formatTime(day.getTimeInMillis()),
                        true,
                        calendar));


    }
}
