/*
 * Decides whether a project's expiry has passed compared with a server timestamp, and formats
 * expiry dates as localized text in DateUtils2's time zone.
 */
package com.selrenix.rest.SClient.util;

import com.selrenix.tools.DateUtils2;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ProjectExpiry {

    /** A project counts as expired from 13:00 on the day after its expiry date. */
    public static boolean isExpired(long projectExpiryDate, long serverTimeStampUTC) {

        Calendar projectExpiryCal = DateUtils2.toCalendar(projectExpiryDate);

        DateUtils2.normalize(projectExpiryCal);
        // One day and then 13 hours are added to the normalized calendar.
        projectExpiryCal.add(Calendar.DATE, 1);

        projectExpiryCal.add(Calendar.HOUR_OF_DAY, 13);

        // The comparison is strict, so a timestamp exactly at the cutoff is not expired.
        if (projectExpiryCal.getTimeInMillis() < serverTimeStampUTC) {
            return true;
        }

        return false;
    }

    public static String formatDate(long projectExpiryDate) {
        return formatDateWithStyle(projectExpiryDate, DateFormat.MEDIUM);
    }

    public static String formatDateWithStyle(long projectExpiryDate, int dateFormatStyle) {

        // Uses the JVM's default locale, so the text differs between machines.
        DateFormat df = DateFormat.getDateInstance(dateFormatStyle, Locale.getDefault());

        df.setTimeZone(DateUtils2.TIME_ZONE);
        return df.format(projectExpiryDate);
    }
}
