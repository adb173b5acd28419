package com.selrenix.rest.util;

import com.google.common.base.Strings;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.tools.DateUtils2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds display text for calendar events, either as HTML fragments using <br/> and &nbsp; or, for
 * print, as plain text using newlines and spaces.
 */
public class EventFormatter {

    /**
     * Returns null for a null event. Otherwise it joins the time range, the bold title and the
     * description with <br/>, adding each part only if present. An event with none of them gives
     * "".
     */
    public static String toHtml(CalendarEvent event, boolean displayTimes, TimeZone timeZone) {
        if (event == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        // The time range appears only when both displayTimes and event.isEditable() are true.
        if (displayTimes && event.isEditable()) {
            sb.append(formatTimeRange(event, timeZone));
        }

        String title = event.getTitle();
        if (title != null && !title.isEmpty()) {
            // A separator is added only after an earlier part, so the result never starts with
            // <br/>.
            if (sb.length() > 0) {
                sb.append("<br/>");
            }
            sb.append("<b>").append(title).append("</b>");
        }
        String descr = event.getDescription();
        if (descr != null && !descr.isEmpty()) {
            if (sb.length() > 0) {
                sb.append("<br/>");
            }
            sb.append(descr);
        }
        return sb.toString().trim();
    }

    /**
     * Uses the default locale's MEDIUM date and SHORT time styles in timeZone. If isEntireDay()
     * is true, only dates are shown. That is one date when DateUtils2.endOfDay(getStart()) equals
     * getEnd(), otherwise a date pair whose end is the day before getEnd(), converted from
     * DateUtils2.ALL_DAY_TIME_ZONE. If it is false, the times of getStart() and getEnd() are
     * shown, and the end date is repeated only when the two fall on different days in timeZone.
     */
    @SuppressWarnings("deprecation")
    public static String formatTimeRange(CalendarEvent event, TimeZone timeZone) {
        DateFormat dfDate = DateFormat.getDateInstance(DateFormat.MEDIUM);
        DateFormat dfTime = DateFormat.getTimeInstance(DateFormat.SHORT);

        dfDate.setTimeZone(timeZone);
        dfTime.setTimeZone(timeZone);

        StringBuilder sb = new StringBuilder();
        if (event.isEntireDay()) {
            if (DateUtils2.endOfDay(event.getStart()) == event.getEnd()) {
                // Single day event
                sb.append(dfDate.format(event.getStartIn(timeZone)));
            }
            else {
                // All day multiple day event
                long endDay = DateUtils2.convertTime(DateUtils2.dayBefore(event.getEnd()), DateUtils2.ALL_DAY_TIME_ZONE, timeZone);
                sb.append(dfDate.format(event.getStartIn(timeZone))).append("-").append(dfDate.format(endDay));
            }
        }
        else if (DateUtils2.isSameDay(event.getStart(), event.getEnd(), timeZone)) {
            sb.append(dfDate.format(event.getStartIn(timeZone))).append(" ").append(dfTime.format(event.getStart()))
                    .append(" - ").append(dfTime.format(event.getEnd()));
        }
        else {
            sb.append(dfDate.format(event.getStartIn(timeZone))).append(" ").append(dfTime.format(event.getStart()))
                    .append(" - ").append(dfDate.format(event.getEnd())).append(" ").append(dfTime.format(event.getEnd()));
        }
        return sb.toString();
    }

    /**
     * Returns space repeated until currentString reaches the visible length of maxLengthString.
     * The <b>, </b>, <i> and </i> tags are removed first because they take no width. Example:
     * "5.1." against "31.12." gives two spaces. A longer currentString gives a negative count,
     * which Strings.repeat rejects with IllegalArgumentException.
     */
    private static String padding(String currentString, String maxLengthString, String space) {
        currentString = currentString.replace("<b>", "");
        currentString = currentString.replace("</b>", "");
        currentString = currentString.replace("<i>", "");
        currentString = currentString.replace("</i>", "");

        maxLengthString = maxLengthString.replace("<b>", "");
        maxLengthString = maxLengthString.replace("</b>", "");
        maxLengthString = maxLengthString.replace("<i>", "");
        maxLengthString = maxLengthString.replace("</i>", "");

        return Strings.repeat(space, maxLengthString.length() - currentString.length());
    }

    /**
     * Sorts a copy of argEvents by getStart() ascending, so the caller's collection is untouched,
     * then renders each event. When aligned, each event starts on a new line and dates and times
     * are padded to the width of one date sample so columns line up. Otherwise all events share
     * one line, separated by " | ". Any IllegalArgumentException, from a bad pattern or from
     * padding, is logged and yields "Error 3421".
     */
    public static String formatEvents(Collection<? extends CalendarEvent> argEvents, TimeZone tz, boolean aligned, boolean withTitles, boolean withDescriptions, boolean forPrint) {
        List<CalendarEvent> events = new ArrayList<CalendarEvent>(argEvents);

        Collections.sort(events, new Comparator<CalendarEvent>() {
            public int compare(CalendarEvent e0, CalendarEvent e1) {
                // Long.compareTo avoids the overflow a subtraction of two longs could give.
                return (Long.valueOf(e0.getStart())).compareTo(Long.valueOf(e1.getStart()));
            }
        });

        String space = " ";
        String nl = "<br/>";
        if (forPrint) {
            space = " ";
            nl = "\n";
        }
        else {
            nl = "<br/>";
            space = "&nbsp;";
        }

        // use 2012-12-31 18:44 as the longest representant for a date or a
        // time, to get correct
        // alignment
        long fullDate = DateUtils2.toMillis(2012, 12, 31, 18, 44, tz);
        try {
            SimpleDateFormat dfAligned = new SimpleDateFormat(Messages.get("DatumFormatAusgerichteteAnzeige"));
            SimpleDateFormat tfAligned1 = new SimpleDateFormat(Messages.get("ZeitFormatAusgerichteteAnzeigeStart"));
            SimpleDateFormat tfAligned2 = new SimpleDateFormat(Messages.get("ZeitFormatAusgerichteteAnzeigeEnde"));
            dfAligned.setTimeZone(tz);
            tfAligned1.setTimeZone(tz);
            tfAligned2.setTimeZone(tz);

            SimpleDateFormat dfNotAligned = new SimpleDateFormat(Messages.get("DatumFormatUnausgerichteteAnzeige"));
            SimpleDateFormat dfNotAlignedOnlyDay = new SimpleDateFormat(Messages.get("DatumFormatUnausgerichteteAnzeigeNurTag"));
            SimpleDateFormat dfNotAlignedOnlyDayAndMonth = new SimpleDateFormat(Messages.get("DatumFormatUnausgerichteteAnzeigeNurTagUndMonat"));
            SimpleDateFormat tfNotAlignedCommon1 = new SimpleDateFormat(Messages.get("ZeitFormatUnausgerichteteAnzeigeZusammen1"));
            SimpleDateFormat tfNotAlignedCommon2 = new SimpleDateFormat(Messages.get("ZeitFormatUnausgerichteteAnzeigeZusammen2"));
            SimpleDateFormat tfNotAlignedSeparate = new SimpleDateFormat(Messages.get("ZeitFormatUnausgerichteteAnzeigeGetrennt"));
            dfNotAligned.setTimeZone(tz);
            dfNotAlignedOnlyDay.setTimeZone(tz);
            dfNotAlignedOnlyDayAndMonth.setTimeZone(tz);
            tfNotAlignedCommon1.setTimeZone(tz);
            tfNotAlignedCommon2.setTimeZone(tz);
            tfNotAlignedSeparate.setTimeZone(tz);

            // The single width reference for all padding, for times as well as dates.
            String fullDateAlignedSample = dfAligned.format(new Date(fullDate));

            StringBuilder sb = new StringBuilder();

            for (CalendarEvent event : events) {

                // A separator goes only between events, never before the first.
                if (sb.length() > 0) {
                    if (aligned) {
                        sb.append(nl);
                    }
                    else {
                        sb.append(space).append("|").append(space);
                    }
                }

                // With isEntireDay() true, the shown end is getEndIn(tz) minus one day. Otherwise
                // getEnd() is used unchanged.
                long endDate = event.isEntireDay() ? DateUtils2.addDays(event.getEndIn(tz), -1, tz) : event.getEnd();

                // format first date
                if (aligned) {
                    String startDateStr = dfAligned.format(event.getStartIn(tz));
                    sb.append(padding(startDateStr, fullDateAlignedSample, space));
                    sb.append(startDateStr);

                    // format last date
                    if (event.spansSingleDay(tz)) {
                        // Three spaces stand in for the space, dash and space of a range, and the
                        // padding stands in for the missing end date, so a single-day row keeps
                        // the same width.
                        sb.append(space).append(space).append(space);
                        sb.append(padding("", fullDateAlignedSample, space));
                    }
                    else {
                        sb.append(space).append("–").append(space);
                        String endDateStr = dfAligned.format(endDate);
                        sb.append(padding(endDateStr, fullDateAlignedSample, space));
                        sb.append(endDateStr);
                    }

                    // The time line is added only when isEntireDay() is false.
                    if (!event.isEntireDay()) {
                        sb.append(nl);

                        // format start time
                        String startTimeStr = tfAligned1.format(event.getStart());
                        sb.append(padding(startTimeStr, fullDateAlignedSample, space));
                        sb.append(startTimeStr);

                        // format end time
                        sb.append(space).append("–").append(space);
                        String endTimeStr = tfAligned2.format(event.getEnd());
                        sb.append(endTimeStr);
                        // This padding follows the end time rather than preceding it, so the end
                        // time stays next to the dash.
                        sb.append(padding(endTimeStr, fullDateAlignedSample, space));
                    }

                }
                else {
                    if (event.spansSingleDay(tz)) {
                        // Not aligned - single day:
                        sb.append(dfNotAligned.format(event.getStartIn(tz)));
                        if (!event.isEntireDay()) {
                            // Not aligned - single day - time range:
                            sb.append(space);
                            sb.append(tfNotAlignedCommon1.format(event.getStart()));
                            sb.append("–");
                            sb.append(tfNotAlignedCommon2.format(event.getEnd()));
                        }
                    }
                    else {
                        // Shows the start only as fully as the end requires: day only in the same
                        // month, day and month in the same year, otherwise the full date. The full
                        // end date supplies the rest.
                        if (event.isEntireDay()) {
                            // Not aligned - multiple day:
                            if (DateUtils2.isSameMonth(event.getStart(), endDate, tz)) {
                                sb.append(dfNotAlignedOnlyDay.format(event.getStart()));
                            }
                            else if (DateUtils2.isSameYear(event.getStart(), endDate, tz)) {
                                sb.append(dfNotAlignedOnlyDayAndMonth.format(event.getStart()));
                            }
                            else {
                                sb.append(dfNotAligned.format(event.getStart()));
                            }
                            sb.append("–");
                            sb.append(dfNotAligned.format(endDate));
                        }
                        else {
                            // Not aligned - multiple day - time ranges:
                            sb.append(dfNotAligned.format(event.getStart()));
                            sb.append(space);
                            sb.append(tfNotAlignedSeparate.format(event.getStart()));
                            sb.append("–");
                            sb.append(dfNotAligned.format(endDate));
                            sb.append(space);
                            sb.append(tfNotAlignedSeparate.format(endDate));
                        }
                    }
                }
                // add description / title
                boolean titleAdded = false;
                if (withTitles && !Strings.isNullOrEmpty(event.getTitle())) {
                    sb.append(space).append(event.getTitle());
                    titleAdded = true;
                }
                boolean descrAdded = false;
                if (withDescriptions && !Strings.isNullOrEmpty(event.getDescription())) {
                    descrAdded = true;
                    sb.append(space);
                    // Parentheses wrap the description only when a title precedes it.
                    if (titleAdded) {
                        sb.append("(");
                    }
                    sb.append(event.getDescription());
                    if (titleAdded) {
                        sb.append(")");
                    }
                }
            }

            String returnStr = sb.toString();
            if (forPrint) {
                // Print output swaps < and > for two substitute characters, so no tag brackets
                // remain in the plain text.
                returnStr = returnStr.replace("<", "╟");
                returnStr = returnStr.replace(">", "╢");
            }

            return returnStr;

        } catch (IllegalArgumentException ex) {
            Logger.getLogger(EventFormatter.class.getName()).log(Level.SEVERE, "Error while formatting events!", ex);
            return "Error 3421";
        }
    }

}
