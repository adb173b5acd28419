/*
 * Converts a point on a calendar panel into a snapped time and orders calendar events for layout.
 * compareEvents and compareCells share one ordering rule: each event is padded to a minimum
 * duration, and non-overlapping pairs are ordered by time. Overlapping pairs put long events
 * first, then earlier start, then later end, then label. sortCells and sortEvents wrap
 * compareEvents, while countMaxOverlap sorts with compareCells before sweeping for the peak number
 * of simultaneous events. getTimeAtPoint reuses and can replace the static calendar field on every
 * call.
 */
package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.tools.DateTools;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateUtils;

public class EventLayoutUtils {
    /**
     * Eight hours. isLongEvent pads shorter events to this length, so a 2-hour event counts as 480
     * minutes and stays short.
     */
    public static final long MIN_DURATION_MILLIS = 8 * DateUtils.MILLIS_PER_HOUR;

    /**
     * Shared by every getTimeAtPoint call: its zone and time are overwritten each time, and
     * DateUtils.round swaps in a new rounded Calendar.
     */
    public static Calendar calendar = new GregorianCalendar();

    public static long getTimeAtPoint(CalendarPanel panel, Point tapPoint, boolean roundToDay) {
        long time;
        // A horizontal panel lays time along x; otherwise time runs along y.
        int coord = panel.isHorizontal() ? tapPoint.x : tapPoint.y;
        calendar.setTimeZone(panel.getTimeZone());
        calendar.setTimeInMillis(panel.toMillis(coord));
        // Seconds and milliseconds are cleared first so that every branch below snaps from whole
        // minutes.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        if (roundToDay) {
            // Rounds to the nearest midnight in the panel's zone, so 13:00 becomes the next day's
            // midnight and 11:00 becomes the same day's midnight.
            calendar = DateUtils.round(calendar, Calendar.DAY_OF_MONTH);
        } else {
            // the finer the scale, the finer the minute snapping
            double pixelsPerHour = panel.getPixelsPerHour();
            if (pixelsPerHour > 8) {
                // At 15-minute steps, 22 minutes gives 22/15 = 1.47, which rounds to 15, and 53
                // minutes gives 60; the lenient calendar rolls minute 60 into the next hour.
                calendar.set(Calendar.MINUTE, Math.round(calendar.get(Calendar.MINUTE) / 15f) * 15);
            } else if (pixelsPerHour > 5) {
                // Between 5 and 8 pixels per hour, minutes snap to 0, 30 or 60.
                calendar.set(Calendar.MINUTE, Math.round(calendar.get(Calendar.MINUTE) / 30f) * 30);
            } else {
                // At 5 pixels per hour or fewer, the time rounds to the nearest hour.
                calendar = DateUtils.round(calendar, Calendar.HOUR_OF_DAY);
            }
        }

        if (roundToDay) {
            // Only day-rounded results are moved from the panel's zone into
            // DateTools.DEFAULT_ZONE; minute-snapped results are returned as raw millis.
            time = DateTools.convertTimeZone(calendar.getTimeInMillis(), panel.getTimeZone(), DateTools.DEFAULT_ZONE);
        } else {
            time = calendar.getTimeInMillis();
        }
        return time;
    }

    /**
     * Entire-day events are always long. Other events count as long only when their padded length
     * exceeds 600 minutes, so padding to 480 never makes one long, and exactly 10 hours is still
     * short.
     */
    public static boolean isLongEvent(final CalendarEvent event) {
        boolean entireDay = event.isEntireDay();
        if (entireDay) {
            return true;
        } else {
            long start = event.getStart();
            long end = event.getEnd();
            if (end - start < MIN_DURATION_MILLIS) {
                end = start + MIN_DURATION_MILLIS;
            }
            // Integer division truncates, so 600 minutes 59 seconds still counts as 600 and fails
            // the test.
            return (end - start) / 1000 / 60 > 600;
        }
    }

    /**
     * Cells are ordered by their underlying events, using zone-converted times through
     * compareEvents.
     */
    public static void sortCells(List<CalendarEventCell> cells, TimeZone tz, final long minDurationMs) {
        Collections.sort(cells, new Comparator<CalendarEventCell>() {
            @Override
            public int compare(CalendarEventCell o1, CalendarEventCell o2) {
                return compareEvents(o1.getEvent(), o2.getEvent(), tz, minDurationMs);
            }
        });
    }

    public static void sortEvents(List<CalendarEvent> events, TimeZone tz, final long minDurationMs) {
        Collections.sort(events, new Comparator<CalendarEvent>() {
            @Override
            public int compare(CalendarEvent o1, CalendarEvent o2) {
                return compareEvents(o1, o2, tz, minDurationMs);
            }
        });
    }

    public static void sortByStart(List<CalendarEvent> events, final TimeZone tz) {
        Collections.sort(events, new Comparator<CalendarEvent>() {
            @Override
            public int compare(CalendarEvent o1, CalendarEvent o2) {
                // Ascending by start in the given zone.
                return Long.valueOf(o1.getStartIn(tz)).compareTo(o2.getStartIn(tz));
            }
        });
    }
    public static void sortByEnd(List<CalendarEvent> events, final TimeZone tz) {
        Collections.sort(events, new Comparator<CalendarEvent>() {
            @Override
            public int compare(CalendarEvent o1, CalendarEvent o2) {
                // Arguments are swapped, so the latest end sorts first.
                return Long.valueOf(o2.getEndIn(tz)).compareTo(o1.getEndIn(tz));
            }
        });
    }

    /**
     * With a one-hour minimum, A 9:00–9:30 is padded to end at 10:00, and B 10:00–11:00 starts
     * exactly at that end, so A returns -1 before any long or short check.
     */
    public static int compareEvents(CalendarEvent o1, CalendarEvent o2, TimeZone tz, final long minDurationMs) {
        boolean o1long = isLongEvent(o1);
        boolean o2long = isLongEvent(o2);

        long o1Start = o1.getStartIn(tz);
        long o1End = o1.getEndIn(tz);

        long o2Start = o2.getStartIn(tz);
        long o2End = o2.getEndIn(tz);

        if (o1End - o1Start < minDurationMs) {
            o1End = o1Start + minDurationMs;
        }
        if (o2End - o2Start < minDurationMs) {
            o2End = o2Start + minDurationMs;
        }
        // Ending exactly at the other's start counts as before, in either order.
        if (o1End <= o2Start) {
            return -1;
        } else if (o1Start >= o2End) {
            return 1;
        }

        // Only overlapping pairs get here. Long events sort before short ones. Within the same
        // kind, the earlier start wins, then the later end, and a full tie falls back to the
        // label.
        if (o1long == o2long) {
            if (o1Start == o2Start) {
                if (o1End == o2End) {
                    return o1.getLabel().compareTo(o2.getLabel());
                } else if (o1End > o2End) {
                    return -1;
                } else {
                    return 1;
                }
            } else if (o1Start < o2Start) {
                return -1;
            } else {
                return 1;
            }
        } else if (o1long) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Same rule as compareEvents, but it reads the cell's own getStart and getEnd rather than
     * times converted into a zone.
     */
    public static int compareCells(CalendarEventCell o1, CalendarEventCell o2, TimeZone tz, final long minDurationMs) {
        boolean o1long = isLongEvent(o1);
        boolean o2long = isLongEvent(o2);

        long o1Start = o1.getStart();
        long o1End = o1.getEnd();

        long o2Start = o2.getStart();
        long o2End = o2.getEnd();

        if (o1End - o1Start < minDurationMs) {
            o1End = o1Start + minDurationMs;
        }
        if (o2End - o2Start < minDurationMs) {
            o2End = o2Start + minDurationMs;
        }
        if (o1End <= o2Start) {
            return -1;
        } else if (o1Start >= o2End) {
            return 1;
        }

        if (o1long == o2long) {
            if (o1Start == o2Start) {
                if (o1End == o2End) {
                    return o1.getLabel().compareTo(o2.getLabel());
                } else if (o1End > o2End) {
                    return -1;
                } else {
                    return 1;
                }
            } else if (o1Start < o2Start) {
                return -1;
            } else {
                return 1;
            }
        } else if (o1long) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * True when event sorts before previous under compareEvents.
     */
    public static boolean isBefore(CalendarEvent event, CalendarEvent previous, TimeZone tz, long minDur) {
        return compareEvents(event, previous, tz, minDur) < 0;
    }

    /**
     * Returns maximum number of overlapping events
     * @return int
     */
    public static int countMaxOverlap(List<? extends CalendarEventCell> cells, TimeZone tz, final long minDurationMs) {
        int overlaps = 0;
        final TimeZone zone = tz;
        // Sorts the caller's list in place, so the caller sees the new order afterwards.
        Collections.sort(cells, new Comparator<CalendarEventCell>() {
            @Override
            public int compare(CalendarEventCell o1, CalendarEventCell o2) {
                return compareCells(o1, o2, zone, minDurationMs);
            }
        });
        // Holds the cells still running at the current cell's start; its largest size is the
        // answer.
        List<CalendarEventCell> activeEvents = new ArrayList<CalendarEventCell>();
        for (CalendarEventCell cell : cells) {
            // Walking backwards keeps indexes valid while entries are removed.
            for (int i = activeEvents.size() - 1; i >= 0; i--) {
                CalendarEventCell evt = activeEvents.get(i);
                // A cell whose padded end is at or before the new start frees its slot. With a
                // zero minimum, A 9–10, B 9:30–11 and C 10–12 give: at C, A is dropped, leaving
                // {B, C}, so the peak is 2.
                if (evt.getEndWithMinLength(minDurationMs) <= cell.getStart()) {
                    activeEvents.remove(i);
                }
            }
            activeEvents.add(cell);
            if (activeEvents.size() > overlaps) {
                overlaps = activeEvents.size();
            }
        }
        // An empty list still reports one column.
        if (overlaps == 0) {
            return 1;
        }
        return overlaps;
    }

    /**
     * Requires a non-empty collection; it seeds the minimum with the first start in zone and scans
     * the rest.
     */
    public static long getEarliestStart(Collection<? extends CalendarEvent> events, TimeZone zone) {
        if (events.isEmpty()) {
            throw new IllegalArgumentException("list was empty!");
        }
        Iterator<? extends CalendarEvent> iterator = events.iterator();
        long firstStart = iterator.next().getStartIn(zone);
        long earliestStart = firstStart;
        while (iterator.hasNext()) {
            CalendarEvent event = iterator.next();
            if (event.getStartIn(zone) < earliestStart) {
                earliestStart = event.getStartIn(zone);
            }
        }
        return earliestStart;
    }

    /**
     * Mirrors getEarliestStart, keeping the greatest end in zone and throwing on an empty
     * collection.
     */
    public static long getLatestEnd(Collection<? extends CalendarEvent> events, TimeZone zone) {
        if (events.isEmpty()) {
            throw new IllegalArgumentException("list was empty!");
        }
        Iterator<? extends CalendarEvent> iterator = events.iterator();
        long furthestEnd = iterator.next().getEndIn(zone);
        while (iterator.hasNext()) {
            CalendarEvent event = iterator.next();
            if (event.getEndIn(zone) > furthestEnd) {
                furthestEnd = event.getEndIn(zone);
            }
        }
        return furthestEnd;
    }
}
