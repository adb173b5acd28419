package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.gui.calendar.bubble.EventBubble;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.tools.DateUtils2;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateUtils;

/**
 * contains methods used to lay out the calendar events
 */
public class CalEventLayout {

	/**
	 * the minimum duration for long events
	 */
	public static final long MIN_EVENT_MILLIS = 8 * 3600 * 1000;

	/**
	 * Shared by every snapTime call, which resets its zone and fields and may replace it, so call
	 * it from one thread only and keep no reference.
	 */
	public static Calendar calendar = new GregorianCalendar();

	/**
	 * snaps the mouse position in the table to a given time based on the zoom level
	 * @param table the table to use
	 * @param mouse the position in the table
	 * @param isEntireDay whether this is an entire day
	 * @return the snapped time
	 */
	public static long snapTime(CalTable table, Point mouse, boolean isEntireDay) {
		// Time runs along x in a horizontal table and along y in a vertical one.
		int timePos = table.isHorizontal() ? mouse.x : mouse.y;

		// Set the zone before the time so that rounding follows the table's local hours and days.
		calendar.setTimeZone(table.getTimeZone());

		calendar.setTimeInMillis(table.pixelToDate(timePos));
		// Seconds and milliseconds are cleared first so the minute rounding below starts from
		// whole minutes.
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);

		long newTime;

		if (isEntireDay) {
			// Rounds to the nearest local day boundary; 12:00 or later goes to the next day.
			calendar = DateUtils.round(calendar, Calendar.DATE);
		} else {
			double pixelsPerHour = table.getPixelsPerHour();

			// Finer zoom gives finer steps: above 8 pixels per hour snap to 15 minutes, above 5 to
			// 30, otherwise to the hour. Minute 52 gives round(3.47) * 15 = 45; minute 53 gives
			// 60, which the lenient calendar rolls into the next hour.
			if (pixelsPerHour > 8) {
				calendar.set(Calendar.MINUTE, Math.round(calendar.get(Calendar.MINUTE) / 15f) * 15);
			} else if (pixelsPerHour > 5) {
				calendar.set(Calendar.MINUTE, Math.round(calendar.get(Calendar.MINUTE) / 30f) * 30);
			} else {
				calendar = DateUtils.round(calendar, Calendar.HOUR_OF_DAY);
			}
		}

		// we operate internally in gmt, adjust:
		if (isEntireDay) {
			// Only entire-day times are shifted from the table's zone to GMT; timed values are
			// already absolute instants.
			newTime = DateUtils2.convertTime(calendar.getTimeInMillis(), table.getTimeZone(), DateUtils2.GMT);
		} else {
			newTime = calendar.getTimeInMillis();
		}

		return newTime;

	}

	/**
	 * @param e the event to check
	 * @return whether this event is an entire day event or lasts longer than 10 hours
	 */
	public static boolean isLongEvent(CalendarEvent e) {

		// entire days are always long bubbles
		if (e.isEntireDay()) {
			return true;
		}

		// Long means more than 600 minutes: an 11-hour event (660) is long, but exactly 10 hours
		// is not.
		long end = e.getEnd();
		long start = e.getStart();

		// if the duration is less than 8 hours just set end to be
		// start + 8 hours
		if ((end - start) < MIN_EVENT_MILLIS) {
			end = start + MIN_EVENT_MILLIS;
		}

		// return true if the event duration goes over 10 hours
		return (((end - start) / 1000 / 60) > 600);
	}

	/**
	 * sorts the list by start time. Any shorter events starting at the same time will be put after longer events
	 * @param events
	 * @param tzForEntireDays gmt
	 * @param minReservedAreaForEvents minimum room occupied by bubbles
	 */
	public static void sortBubbles(final List<EventBubble> events, final TimeZone tzForEntireDays, final long minReservedAreaForEvents) {
		// Sorts the given list in place, so the list must be modifiable.
		Collections.sort(events, new Comparator<EventBubble>() {

			public int compare(EventBubble b1, EventBubble b2) {
				return compareEvents(b1.getEvent(), b2.getEvent(), tzForEntireDays, minReservedAreaForEvents);
			}
		});
	}

	/**
	 * sorts the list by start time. Any shorter events starting at the same time will be put after longer events
	 * @param events
	 * @param tzForEntireDays gmt
	 * @param minReservedAreaForEvents minimum room occupied by bubbles
	 */
	public static void sortEvents(final List<CalendarEvent> events, final TimeZone tzForEntireDays, final long minReservedAreaForEvents) {
		Collections.sort(events, new Comparator<CalendarEvent>() {

			public int compare(CalendarEvent b1, CalendarEvent b2) {
				return compareEvents(b1, b2, tzForEntireDays, minReservedAreaForEvents);
			}
		});
	}

	/**
	 * sort the event by their start time. should be used for stable lists
	 * @param events
	 */
	public static void sortEventsByStart(List<CalendarEvent> events, final TimeZone tzForEntireDays) {
		// Events with equal starts keep their current relative order because Collections.sort is
		// stable.
		Collections.sort(events, new Comparator<CalendarEvent>() {

			public int compare(CalendarEvent b1, CalendarEvent b2) {
				return Long.valueOf(b1.getStartIn(tzForEntireDays)).compareTo(b2.getStartIn(tzForEntireDays));
			}
		});
	}

	/**
	 * sort the event by their end time, latest first
	 * @param events
	 */
	public static void sortEventsByEnd(List<CalendarEvent> events, final TimeZone tzForEntireDays) {
		Collections.sort(events, new Comparator<CalendarEvent>() {

			public int compare(CalendarEvent b1, CalendarEvent b2) {
				// b2 is compared to b1 so the latest end comes first.
				return Long.valueOf(b2.getEndIn(tzForEntireDays)).compareTo(b1.getEndIn(tzForEntireDays));
			}
		});
	}

	/**
	 * compares two CalendarEvents in a order that can be used to arrange them on the canvas
	 * @param e1
	 * @param e2
	 * @param minSpaceForBubblesInMillis minimum milliseconds reserved for bubbles
	 * @return negative if e1 starts before e2, 0 if this cannot be determined and positive otherwise
	 */
	public static int compareEvents(CalendarEvent e1, CalendarEvent e2, TimeZone tzForEntireEvents, long minSpaceForBubblesInMillis) {
		// Overlapping events put long before short, then earlier start, then later end, then id.
		// Events that don't overlap are ordered by time alone.
		boolean e1IsLong = isLongEvent(e1);
		boolean e2IsLong = isLongEvent(e2);

		long e1start = e1.getStartIn(tzForEntireEvents);
		long e1end = e1.getEndIn(tzForEntireEvents);
		long e2start = e2.getStartIn(tzForEntireEvents);
		long e2end = e2.getEndIn(tzForEntireEvents);

		// assume a min duration for small events so that the event has a defined order
		if ((e1end - e1start) < minSpaceForBubblesInMillis) {
			// With 30 minutes reserved, an event from 9:00 to 9:10 is treated as ending at 9:30.
			// An event whose end is before its start gets the same padding.
			e1end = e1start + minSpaceForBubblesInMillis;
		}
		if ((e2end - e2start) < minSpaceForBubblesInMillis) {
			e2end = e2start + minSpaceForBubblesInMillis;
		}

		// does e1 precede e2?
		if (e1end <= e2start) {
			// Touching intervals count as ordered: e1 ending exactly when e2 starts gives -1.
			return -1;
		} else if (e1start >= e2end) {
			// does e2 precede e1
			return 1;
		} else if (e1IsLong == e2IsLong) {
			// both have a reserved line
			if (e1start == e2start) {
				// Only reached for identical padded times; ids must be non-null here.
				if (e1end == e2end) {
					// same time, compare by id
					return e1.getLabel().compareTo(e2.getLabel());
				} else if (e1end > e2end) {
					return -1;
				} else {
					return 1;
				}
			} else if (e1start < e2start) {
				return -1;
			} else {
				return 1;
			}
		} else {
			// In a mixed pair the long event always ranks first, whatever the start times.
			if (e1IsLong) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	/**
	 * compares two CalendarEvents in a order that can be used to arrange them on the canvas
	 * @param e1
	 * @param e2
	 * @param minSpaceForBubblesInMillis minimum milliseconds reserved for bubbles
	 * @return negative if e1 starts before e2, 0 if this cannot be determined and positive otherwise
	 */
	public static int compareBubbles(EventBubble e1, EventBubble e2, TimeZone tzForEntireEvents, long minSpaceForBubblesInMillis) {
		// Same rules as compareEvents but on the bubbles' display times; keep both methods in
		// step.
		boolean e1IsLong = isLongEvent(e1);
		boolean e2IsLong = isLongEvent(e2);

		long e1start = e1.getDisplayStartTime();
		long e1end = e1.getDisplayEndTime();
		long e2start = e2.getDisplayStartTime();
		long e2end = e2.getDisplayEndTime();

		// assume a min duration for small events so that the event has a defined order
		if ((e1end - e1start) < minSpaceForBubblesInMillis) {
			e1end = e1start + minSpaceForBubblesInMillis;
		}
		if ((e2end - e2start) < minSpaceForBubblesInMillis) {
			e2end = e2start + minSpaceForBubblesInMillis;
		}

		// does e1 precede e2?
		if (e1end <= e2start) {
			return -1;
		} else if (e1start >= e2end) {
			// does e2 precede e1
			return 1;
		} else if (e1IsLong == e2IsLong) {
			// both have a reserved line
			if (e1start == e2start) {
				if (e1end == e2end) {
					// same time, compare by id
					return e1.getLabel().compareTo(e2.getLabel());
				} else if (e1end > e2end) {
					return -1;
				} else {
					return 1;
				}
			} else if (e1start < e2start) {
				return -1;
			} else {
				return 1;
			}
		} else {
			if (e1IsLong) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	/**
	 * @param eLeft
	 * @param eRight
	 * @param minReservedAreaForEvents minimum space reserved in millis by any event
	 * @return true if the left event is ordered before the right event
	 */
	public static boolean precedes(CalendarEvent eLeft, CalendarEvent eRight, TimeZone tzForEntireDays, long minReservedAreaForEvents) {
		if (compareEvents(eLeft, eRight, tzForEntireDays, minReservedAreaForEvents) < 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * finds the maximum number of concurrent events in the given set of events
	 * @param bubbles (ordered in any way)
	 * @param tzForEntireDays the timezone to check entire events at, gmt
	 * @param minSpaceForBubblesInMillis minimum milliseconds reserved for bubbles
	 * @return the maximum number of concurrent events (at least 1)
	 */
	public static int maxConcurrentBubbles(List<? extends EventBubble> bubbles, final TimeZone tzForEntireDays, final long minSpaceForBubblesInMillis) {

		// The sort below reorders the caller's list in place as a side effect.
		int maxRunningEventsCount = 0;

		/*
		 * order the bubbles by start time (and if both start at the same time, with the longer event being ranked first)
		 */
		Collections.sort(bubbles, new Comparator<EventBubble>() {

			public int compare(EventBubble t, EventBubble t1) {
				return compareBubbles(t, t1, tzForEntireDays, minSpaceForBubblesInMillis);
			}
		});

		ArrayList<EventBubble> runningBubbles = new ArrayList<>();

		for (EventBubble ne : bubbles) {

			// remove non-running events
			for (int i = runningBubbles.size() - 1; i >= 0; i--) {
				// A running bubble is dropped once its end from enforceMinDuration is at or before
				// the new start, so back-to-back bubbles never count as concurrent. Without
				// padding, 9–10, 9:30–11 and 10–12 give a maximum of 2, since the first is gone at
				// 10:00.
				EventBubble re = runningBubbles.get(i);

				// re ends before ne? (with a minimum duration)
				if (re.enforceMinDuration(minSpaceForBubblesInMillis) <= ne.getDisplayStartTime()) {
					// remove the event from the running list
					runningBubbles.remove(i);
				}
			}

			// now add the new bubble itself
			runningBubbles.add(ne);

			if (runningBubbles.size() > maxRunningEventsCount) {
				maxRunningEventsCount = runningBubbles.size();
			}
		}

		// An empty list yields 1, never 0.
		if (maxRunningEventsCount == 0) {
			return 1;
		} else {
			return maxRunningEventsCount;
		}

	}

	/**
	 * @param events
	 * @return the earliest start date
	 */
	public static long earliestStart(Collection<? extends CalendarEvent> events, TimeZone tzForEntireDays) {
		if (events.isEmpty()) {
			throw new IllegalArgumentException("list was empty!");
		}

		// Seeding with the first element avoids a sentinel value; an empty collection was rejected
		// above.
		long earliestDate = events.iterator().next().getStartIn(tzForEntireDays);

		for (CalendarEvent e : events) {
			if (e.getStartIn(tzForEntireDays) < earliestDate) {
				earliestDate = e.getStartIn(tzForEntireDays);
			}
		}

		return earliestDate;
	}

	/**
	 * @param events
	 * @return the latest end date of the events
	 */
	public static long latestEnd(Collection<? extends CalendarEvent> events, TimeZone tzForEntireDays) {
		if (events.isEmpty()) {
			throw new IllegalArgumentException("list was empty!");
		}

		long latestDate = events.iterator().next().getEndIn(tzForEntireDays);

		for (CalendarEvent e : events) {
			if (e.getEndIn(tzForEntireDays) > latestDate) {
				latestDate = e.getEndIn(tzForEntireDays);
			}
		}

		return latestDate;
	}

}
