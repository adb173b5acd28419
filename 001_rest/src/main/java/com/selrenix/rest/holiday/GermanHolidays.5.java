package com.selrenix.rest.holiday;

import com.selrenix.rest.mfdata.calendar.HC_CH;
import com.selrenix.rest.mfdata.calendar.HolidayCalendarOptions;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.rest.text.Labels;
import com.selrenix.tools.TimeFormatter;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Computes Swiss cantonal public holidays from a fixed-date list and an Easter lookup. Each
 * holiday may be added once plainly and again with a second label, depending on which canton group
 * matches the options.
 */
public class GermanHolidays {
    /**
     * Keyed by the value of Calendar.YEAR. The month stored in each EasterDate goes straight into
     * Calendar.MONTH, so it must be zero-based: Easter on 31 March 2024 is month Calendar.MARCH
     * (2), day 31.
     */
    private static final HashMap<Integer, EasterDate> easterDates = new HashMap<>();

    // Adds the public holidays of the Swiss cantons for the year of the given date to the calendar.
    private static void addHolidays(MfCalendar mfCalendar,
            Calendar date, HolidayCalendarOptions options) {
        // The incoming date is used as is for Neujahr. Berchtoldstag and Dreikoenige then change
        // only DAY_OF_MONTH, so the caller must pass 1 January of the target year. All later steps
        // move this one Calendar in place, and their order matters.
        mfCalendar.events.add(new MfEvent(Labels.label("Neujahr"),
                date.getTimeInMillis(),
                TimeFormatter.formatTime(date.getTimeInMillis()),
                true, mfCalendar));
        // Berchtoldstag
        date.set(Calendar.DAY_OF_MONTH, 2);
        if (inCantons(options,
                HC_CH.Bern,
                HC_CH.Thurgau,
                HC_CH.Waadt,
                HC_CH.Jura)) {
            mfCalendar.events.add(new MfEvent(Labels.label("Berchtoldstag"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inCantons(options,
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
            // Same day as above, but for a separate canton group, with an extra label. Within each
            // holiday the shown canton lists are disjoint, so a single canton gets at most one
            // variant.
            mfCalendar.events.add(new MfEvent(Labels.label("Berchtoldstag"),
                    Labels.label("nGesetzlich"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inCantons(options,
                HC_CH.Aargau)) {
            mfCalendar.events.add(new MfEvent(Labels.label("Berchtoldstag"),
                    Labels.label("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Heilige drei Koenige
        date.set(Calendar.DAY_OF_MONTH, 6);
        if (inCantons(options,
                HC_CH.Uri,
                HC_CH.Schwyz,
                HC_CH.Tessin)) {
            mfCalendar.events.add(new MfEvent(Labels.label("HeiligeDreiKoenige"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inCantons(options,
                HC_CH.Graubuenden)) {
            mfCalendar.events.add(new MfEvent(Labels.label("HeiligeDreiKoenige"),
                    Labels.label("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Josefstag
        date.set(Calendar.MONTH, Calendar.MARCH);
        // Month is set before day, and both are applied together on the next read. A leftover
        // January day such as 6 is valid in March either way.
        date.set(Calendar.DAY_OF_MONTH, 19);
        if (inCantons(options,
                HC_CH.Uri,
                HC_CH.Schwyz,
                HC_CH.Nidwalden,
                HC_CH.Tessin,
                HC_CH.Wallis)) {
            mfCalendar.events.add(new MfEvent(Labels.label("Josefstag"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inCantons(options,
                HC_CH.Luzern,
                HC_CH.Zug,
                HC_CH.Graubuenden)) {
            mfCalendar.events.add(new MfEvent(Labels.label("Josefstag"),
                    Labels.label("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Karfreitag, two days before Easter Sunday
        EasterDate easterDate = easterDates.get(date.get(Calendar.YEAR));
        // A year with no entry leaves easterDate null, and the field access throws
        // NullPointerException. Every year passed in must be present in easterDates first.
        date.set(Calendar.MONTH, easterDate.month);
        date.set(Calendar.DAY_OF_MONTH, easterDate.day);
        // Calendar.add rolls across month borders. With Easter on 1 April, Karfreitag becomes 30
        // March.
        date.add(Calendar.DAY_OF_MONTH, -2);
        if (matchesCantons(options,
                HC_CH.Tessin,
                HC_CH.Wallis)) {
            mfCalendar.events.add(new MfEvent(Labels.label("Karfreitag"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Ostermontag
        date.add(Calendar.DAY_OF_MONTH, 3);
        // This is +3 from Karfreitag, i.e. Easter + 1. For 2024: 29 March + 3 = 1 April.
        if (inCantons(options,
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
            mfCalendar.events.add(new MfEvent(Labels.label("Ostermontag"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inCantons(options,
                HC_CH.Solothurn,
                HC_CH.Aargau)) {
            mfCalendar.events.add(new MfEvent(Labels.label("Ostermontag"),
                    Labels.label("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inCantons(options,
                HC_CH.Luzern,
                HC_CH.Obwalden,
                HC_CH.Nidwalden,
                HC_CH.Zug,
                HC_CH.Freiburg,
                HC_CH.Neuenburg)) {
            mfCalendar.events.add(new MfEvent(Labels.label("Ostermontag"),
                    Labels.label("nGesetzlich"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Auffahrt
        date.add(Calendar.DATE, 38);
        // This follows +38 from Ostermontag, i.e. Easter + 39, always a Thursday. It is added for
        // every canton without a filter. For 2024: 1 April + 38 = 9 May.
        mfCalendar.events.add(new MfEvent(Labels.label("Auffahrt"),
                date.getTimeInMillis(),
                TimeFormatter.formatTime(date.getTimeInMillis()),
                true, mfCalendar));

        // Pfingstmontag
        date.add(Calendar.DATE, 10);
        // Together with the previous +10, this gives Easter + 50, a Monday. For 2024: 9 May + 11 =
        // 20 May.
        date.add(Calendar.DATE, 1);
        if (inCantons(options,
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
            mfCalendar.events.add(new MfEvent(Labels.label("Pfingstmontag"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inCantons(options,
                HC_CH.Solothurn,
                HC_CH.Aargau)) {
            mfCalendar.events.add(new MfEvent(Labels.label("Pfingstmontag"),
                    Labels.label("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inCantons(options,
                HC_CH.Luzern,
                HC_CH.Obwalden,
                HC_CH.Nidwalden,
                HC_CH.Zug,
                HC_CH.Freiburg,
                HC_CH.Neuenburg)) {
            mfCalendar.events.add(new MfEvent(Labels.label("Pfingstmontag"),
                    Labels.label("nGesetzlich"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Fronleichnam
        date.add(Calendar.DATE, 10);
        // This follows +10 from Pfingstmontag, i.e. Easter + 60, a Thursday. For 2024: 20 May + 10
        // = 30 May. This is the last Easter-relative step. Any new movable holiday must be
        // inserted before the absolute set below, or it will be offset from the wrong day.
        if (inCantons(options,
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
            mfCalendar.events.add(new MfEvent(Labels.label("Fronleichnam"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inCantons(options,
                HC_CH.Freiburg,
                HC_CH.Solothurn,
                HC_CH.BaselLandschaft,
                HC_CH.Graubuenden,
                HC_CH.Aargau,
                HC_CH.Neuenburg)) {
            mfCalendar.events.add(new MfEvent(Labels.label("Fronleichnam"),
                    Labels.label("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Tag der Arbeit
        date.set(Calendar.MONTH, Calendar.MAY);
        // From here on, dates are set absolutely, so the Easter chain above no longer affects
        // them. Events are appended in code order, which means 1 May lands in the list after the
        // Easter-based days and the list is not chronological.
        date.set(Calendar.DAY_OF_MONTH, 1);
        if (inCantons(options,
                HC_CH.Zuerich,
                HC_CH.BaselStadt,
                HC_CH.BaselLandschaft,
                HC_CH.Schaffhausen,
                HC_CH.Thurgau,
                HC_CH.Tessin,
                HC_CH.Neuenburg,
                HC_CH.Jura)) {
            mfCalendar.events.add(new MfEvent(Labels.label("TagDerArbeit"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inCantons(options,
                HC_CH.Freiburg,
                HC_CH.Solothurn)) {
            mfCalendar.events.add(new MfEvent(Labels.label("TagDerArbeit"),
                    Labels.label("halbFeier"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inCantons(options,
                HC_CH.Aargau)) {
            mfCalendar.events.add(new MfEvent(Labels.label("TagDerArbeit"),
                    Labels.label("nGesHalb"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Bundesfeier
        date.set(Calendar.MONTH, Calendar.AUGUST);
        date.set(Calendar.DAY_OF_MONTH, 1);
        // Added for every canton without a filter, like Neujahr, Auffahrt and Weihnachtstag.
        mfCalendar.events.add(new MfEvent(Labels.label("Bundesfeier"),
                date.getTimeInMillis(),
                TimeFormatter.formatTime(date.getTimeInMillis()),
                true, mfCalendar));

        // Maria Himmelfahrt
        date.set(Calendar.MONTH, Calendar.AUGUST);
        date.set(Calendar.DAY_OF_MONTH, 15);
        if (inCantons(options,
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
            mfCalendar.events.add(new MfEvent(Labels.label("MariaHimmelfahrt"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inCantons(options,
                HC_CH.Freiburg,
                HC_CH.Solothurn,
                HC_CH.BaselLandschaft,
                HC_CH.Graubuenden,
                HC_CH.Aargau)) {
            mfCalendar.events.add(new MfEvent(Labels.label("MariaHimmelfahrt"),
                    Labels.label("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Allerheiligen
        date.set(Calendar.MONTH, Calendar.NOVEMBER);
        date.set(Calendar.DAY_OF_MONTH, 1);
        // Fixed date, independent of where the Calendar stood before.
        if (inCantons(options,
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
            mfCalendar.events.add(new MfEvent(Labels.label("Allerheiligen"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inCantons(options,
                HC_CH.Freiburg,
                HC_CH.Solothurn,
                HC_CH.Graubuenden,
                HC_CH.Aargau)) {
            mfCalendar.events.add(new MfEvent(Labels.label("Allerheiligen"),
                    Labels.label("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Maria Empfaengnis
        date.set(Calendar.MONTH, Calendar.DECEMBER);
        date.set(Calendar.DAY_OF_MONTH, 8);
        if (inCantons(options,
                HC_CH.Luzern,
                HC_CH.Uri,
                HC_CH.Schwyz,
                HC_CH.Obwalden,
                HC_CH.Nidwalden,
                HC_CH.Zug,
                HC_CH.AppenzellInnerrhoden,
                HC_CH.Tessin,
                HC_CH.Wallis)) {
            mfCalendar.events.add(new MfEvent(Labels.label("MariaEmpfaengnis"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inCantons(options,
                HC_CH.Freiburg,
                HC_CH.Solothurn,
                HC_CH.Graubuenden,
                HC_CH.Aargau)) {
            mfCalendar.events.add(new MfEvent(Labels.label("MariaEmpfaengnis"),
                    Labels.label("Gemeindeabhaengig"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

        // Weihnachtstag, Stephanstag
        date.set(Calendar.MONTH, Calendar.DECEMBER);
        date.set(Calendar.DAY_OF_MONTH, 25);
        // Added for every canton without a filter.
        mfCalendar.events.add(new MfEvent(Labels.label("Weihnachtstag"),
                date.getTimeInMillis(),
                TimeFormatter.formatTime(date.getTimeInMillis()),
                true, mfCalendar));
        // Only the day changes, since the month is already December from the line above. Each
        // event stores the millisecond value read at the time it was created, so moving the same
        // Calendar afterwards does not change events already added. Whatever time of day the
        // caller's date carried is kept by set and add and appears in every event.
        date.set(Calendar.DAY_OF_MONTH, 26);
        if (inCantons(options,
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
            mfCalendar.events.add(new MfEvent(Labels.label("Stephanstag"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }
        if (inCantons(options,
                HC_CH.Obwalden,
                HC_CH.Nidwalden,
                HC_CH.Zug,
                HC_CH.Freiburg)) {
            mfCalendar.events.add(new MfEvent(Labels.label("Stephanstag"),
                    Labels.label("nGesetzlich"),
                    date.getTimeInMillis(),
                    TimeFormatter.formatTime(date.getTimeInMillis()),
                    true, mfCalendar));
        }

    }

}
