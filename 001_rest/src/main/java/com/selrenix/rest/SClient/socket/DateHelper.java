/*
 * Date utilities: a cutoff test built from an end time and locale-formatted date strings. Both use
 * TimeFormatter for the calendar start and the time zone.
 */
package com.selrenix.rest.SClient.socket;

import com.selrenix.tools.TimeFormatter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateHelper {

    // True once "now" is past the following day at 13:00 relative to endTime's normalized calendar.
    public static boolean isWithinWindow(long endTime, long now) {
        Calendar firstEnd = TimeFormatter.getOneDayFrom(endTime);
        TimeFormatter.clearTime(firstEnd);
        firstEnd.add(Calendar.DAY_OF_MONTH, 1);
        firstEnd.add(Calendar.HOUR_OF_DAY, 13);
        long firstStamp = firstEnd.getTimeInMillis();

        // The comparison is strict, so a now exactly equal to the cutoff instant returns false.
        if (firstStamp < now) {
            return true;
        }

        return false;
    }

    public static String formatDate(long in) {
        return formatDate(in, DateFormat.MEDIUM);
    }

    public static String formatDate(long in, int style) {
        // A new DateFormat per call avoids sharing one, because DateFormat is not thread-safe; the
        // default locale sets the wording and TimeFormatter.timeZone the zone.
        DateFormat df = DateFormat.getDateInstance(style, Locale.getDefault());
        df.setTimeZone(TimeFormatter.timeZone);
        return df.format(in);
    }
}
