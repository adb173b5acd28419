/*
 * Turns calendar events into display text: a single event as HTML via formatHtml, its date and
 * time range via formatDateTime, and a sorted collection of events as one string via formatEvents.
 * formatHtml calls formatDateTime for its date part. formatEvents builds all of its formatters
 * from localized patterns on every call and sets each to the given time zone. In its aligned
 * layout it pads every date and time column to the width of one formatted reference date, using
 * the private pad helper. The class keeps no state, so each call works only on its arguments.
 */
package com.selrenix.rest.address;

import com.google.common.base.Strings;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.calendar.Event;
import com.selrenix.tools.DateUtils;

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
 * Erzeugt ein paar unterschiedliche Textrepräsentationen von Events.
 * 
 */
public class EventFormatter {
	
	/**
	 * Returns null for a null event. Otherwise it joins up to three parts with "<br/>": the date
	 * range (only when includeDate is set and the event displays its time), the bold title, and
	 * the description. Empty or null parts are skipped, and a separator is added only when
	 * something already precedes it.
	 */
	public static String formatHtml(Event event, boolean includeDate, TimeZone timeZone) {
		if (event == null) return null;
    	StringBuilder sb = new StringBuilder();
    	
        if (includeDate && event.displayTime()) {
            sb.append(formatDateTime(event, timeZone));
        }
        String title = event.getTitle();
        if (title != null && !title.isEmpty()) {
            if (sb.length() > 0) sb.append("<br/>");
            sb.append("<b>").append(title).append("</b>");
        }
        String descr = event.getDescr();
        if (descr != null && !descr.isEmpty()) {
            if (sb.length()  > 0) sb.append("<br/>");
            sb.append(descr);
        }

        return sb.toString().trim();
	}

    /**
     * Both formatters are built per call with the default locale, and both are set to tz so that
     * dates and times are shown in that zone rather than the JVM default.
     */
    public static String formatDateTime(Event event, TimeZone tz) {
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
        df.setTimeZone(tz);
        tf.setTimeZone(tz);

        StringBuilder sb = new StringBuilder();
        // A whole-day event whose end equals the end of its start day prints one date. Any other
        // whole-day event prints a range whose second date is the start of the end day moved
        // forward by one DAY in tz.
        if (event.isEntireDay()) {
        	if (DateUtils.endOfDay(event.getStart()) == event.getEnd()) {
        		sb.append(df.format(event.getStartIfEntireDay(tz)));
        	} else {
        		long end = DateUtils.add(DateUtils.startOfDay(event.getEnd()),
        				DateUtils.DAY,
        				tz);
        		sb.append(df.format(event.getStartIfEntireDay(tz)))
        		.append("-")
        		.append(df.format(end));
        	}
        } else if (DateUtils.isSameDay(event.getStart(), event.getEnd(), tz)) {
            sb.append(df.format(event.getStartIfEntireDay(tz))).append(" ")
            .append(tf.format(event.getStart())).append(" - ")
            .append(tf.format(event.getEnd()));
        } else {
            sb.append(df.format(event.getStartIfEntireDay(tz))).append(" ")
            .append(tf.format(event.getStart())).append(" - ")
            .append(df.format(event.getEnd())).append(" ")
            .append(tf.format(event.getEnd()));
        }
        
        return sb.toString();
    }
    

	/**
	 * Returns pads repeated once per visible character missing, after dropping b and i tags. For
	 * example, a reference of 10 characters and s of 8 gives two copies of pads, so "&nbsp;" still
	 * counts as one column. Returns "" when s is at least as long as the reference before tags are
	 * stripped.
	 */
	private static String pad(String s, String equalsToLength, String pads) {
		if (s.length() >= equalsToLength.length())
			return "";
		String rawS = s.replace("<b>", "").replace("</b>", "").replace("<i>", "").replace("</i>", "");
		String rawEqualsToLength = equalsToLength.replace("<b>", "").replace("</b>", "").replace("<i>", "").replace("</i>", "");
		return Strings.repeat(pads, rawEqualsToLength.length() - rawS.length());
	}
    
    public static String formatEvents(Collection<? extends Event> allEvents, TimeZone tz,
    		boolean alignLeftRight, boolean includeTitle, boolean includeDescription, boolean inline) {
    	
    	// copy so we may sort
		List<Event> events = new ArrayList<>(allEvents);
		// Sorts by start time in ascending order. Collections.sort is stable, so events with equal
		// starts keep the order of the input collection.
		Collections.sort(events, new Comparator<Event>() {
			
			@Override
			public int compare(Event left, Event right) {
				return Long.valueOf(left.getStart()).compareTo(Long.valueOf(right.getStart()));
			}
		});
		
		// Inline output uses plain spaces and "\n"; otherwise the output uses "&nbsp;" and "<br/>"
		// so that HTML keeps the padding and line breaks.
		String spc = inline ? " " : "&nbsp;";
		String newline = inline ? "\n" : "<br/>";
		
		// construct formatters:
		// reference date whose formatted width is used for padding
		long endOfYear = DateUtils.toMillis(2012, 12, 31, 18, 44, tz);
		
		try {
			// Any of these constructors throws IllegalArgumentException for an invalid pattern,
			// which the catch below turns into a logged error and a fixed fallback string.
			SimpleDateFormat eventDateFormat = new SimpleDateFormat(Messages.getString("DatumFormatAusgerichteteAnzeige")); //$NON-NLS-1$
			SimpleDateFormat eventStartFormat = new SimpleDateFormat(Messages.getString("ZeitFormatAusgerichteteAnzeigeStart")); //$NON-NLS-1$
			SimpleDateFormat eventEndFormat = new SimpleDateFormat(Messages.getString("ZeitFormatAusgerichteteAnzeigeEnde")); //$NON-NLS-1$
			
			eventDateFormat.setTimeZone(tz);
			eventStartFormat.setTimeZone(tz);
			eventEndFormat.setTimeZone(tz);

			SimpleDateFormat nicerEventDateFormat = new SimpleDateFormat(Messages.getString("DatumFormatUnausgerichteteAnzeige")); //$NON-NLS-1$
			SimpleDateFormat nicerEventDateFormatNoYear = new SimpleDateFormat(Messages.getString("DatumFormatUnausgerichteteAnzeigeNurTag")); //$NON-NLS-1$
			SimpleDateFormat nicerEventDateFormatNoMonth = new SimpleDateFormat(Messages.getString("DatumFormatUnausgerichteteAnzeigeNurTagUndMonat")); //$NON-NLS-1$
			SimpleDateFormat nicerEventTime1 = new SimpleDateFormat(Messages.getString("ZeitFormatUnausgerichteteAnzeigeZusammen1")); //$NON-NLS-1$
			SimpleDateFormat nicerEventTime2 = new SimpleDateFormat(Messages.getString("ZeitFormatUnausgerichteteAnzeigeZusammen2")); //$NON-NLS-1$
			SimpleDateFormat nicerEventTimeI = new SimpleDateFormat(Messages.getString("ZeitFormatUnausgerichteteAnzeigeGetrennt")); //$NON-NLS-1$

			nicerEventDateFormat.setTimeZone(tz);
			nicerEventDateFormatNoYear.setTimeZone(tz);
			nicerEventDateFormatNoMonth.setTimeZone(tz);
			nicerEventTime1.setTimeZone(tz);
			nicerEventTime2.setTimeZone(tz);
			nicerEventTimeI.setTimeZone(tz);

			// The formatted reference date sets the target width for every padded column in the
			// aligned layout.
			String dateString = eventDateFormat.format(new Date(endOfYear));
			StringBuilder sb = new StringBuilder();
			for (Event event : events) {
				// From the second event on, a separator comes first: a line break in the aligned
				// layout, otherwise " | " built from spc. For example, two events in inline mode
				// give "A | B".
				if (sb.length() > 0) {
					if (alignLeftRight) {
						sb.append(newline);
					} else {
						sb.append(spc).append("|").append(spc);
					}
				}
		    	
		    	// End wird immer gezeigt als
		    	// (1)  "12.01.2012 9:30 - 10:15 Title" oder
		    	// (2)  "12.01.2012 - 18.01.2012 Title"
		    	long end = event.isEntireDay() ? DateUtils.addDays(event.getEndIfEntireDay(tz), -1, tz) : event.getEnd();
				
				if (alignLeftRight) {
					String firstDate = eventDateFormat.format(event.getStartIfEntireDay(tz));
					// Left padding right-aligns the start date within the reference width.
					sb.append(pad(firstDate, dateString, spc));
			    	sb.append(firstDate);
					if (event.startAndEndOnSameDay(tz)) {
						// A single-day row adds three spaces plus a full reference width of
						// padding. A range row adds spc, dash, spc and a padded date of the same
						// width, so titles line up in one column.
						sb.append(spc).append(spc).append(spc);
						sb.append(pad("", dateString, spc));
					} else {
						sb.append(spc).append("–").append(spc);
				    	String lastDate = eventDateFormat.format(end);
				    	sb.append(pad(lastDate, dateString, spc));
				    	sb.append(lastDate);
					}

					if (!event.isEntireDay()) {
						sb.append(newline);
				    	
				    	// The time row puts the start time right-aligned under the dates and pads
				    	// the end time on its right, so the time row matches the width of the date
				    	// row above it.
				    	String timeStart = eventStartFormat.format(event.getStart());
				    	sb.append(pad(timeStart, dateString, spc));
						sb.append(timeStart);
						
						sb.append(spc).append("–").append(spc);
						
				    	String timeEnd = eventEndFormat.format(event.getEnd());
				    	sb.append(timeEnd);
				    	sb.append(pad(timeEnd, dateString, spc));
					}
				
				} else {
					// Same-day events show one date and, when timed, "start–end" times without a
					// space around the dash.
					if (event.startAndEndOnSameDay(tz)) {
						sb.append(nicerEventDateFormat.format(event.getStartIfEntireDay(tz)));
						if (!event.isEntireDay()) {
							sb.append(spc);
					    	sb.append(nicerEventTime1.format(event.getStart()));
							sb.append("–");
					    	sb.append(nicerEventTime2.format(event.getEnd()));
						}
						
					} else if (event.isEntireDay()) {
						// The start date of a whole-day range is shortened when it shares the
						// end's month and year, or only its year, because the full end date
						// follows. For example, 3 to 7 May of one year uses the format without
						// year for the start.
						if (DateUtils.isSameYear(event.getStartIfEntireDay(tz), end, tz)
								&& DateUtils.isSameMonth(event.getStartIfEntireDay(tz), end, tz)) {
							sb.append(nicerEventDateFormatNoYear.format(event.getStartIfEntireDay(tz)));
						} else if (DateUtils.isSameYear(event.getStartIfEntireDay(tz), end, tz)) {
							sb.append(nicerEventDateFormatNoMonth.format(event.getStartIfEntireDay(tz)));
						} else {
							sb.append(nicerEventDateFormat.format(event.getStartIfEntireDay(tz)));
						}
						sb.append("–");
						sb.append(nicerEventDateFormat.format(end));
						
					} else {
						// A timed event spanning several days shows the full date and time on both
						// sides.
						sb.append(nicerEventDateFormat.format(event.getStart()));
						sb.append(spc).append(nicerEventTimeI.format(event.getStart()));
						sb.append("–");
						sb.append(nicerEventDateFormat.format(end));
						sb.append(spc).append(nicerEventTimeI.format(end));
					}
				}
				
				boolean wroteTitle = false;
				if (includeTitle && !Strings.isNullOrEmpty(event.getTitle())) {
					sb.append(spc).append(event.getTitle());
					wroteTitle = true;
				}
				
				// The description follows the title in parentheses when a title was written, and
				// stands alone otherwise.
				if (includeDescription && !Strings.isNullOrEmpty(event.getDescr())) {
					sb.append(spc);
					if (wroteTitle) sb.append("(");
					sb.append(event.getDescr());
					if (wroteTitle) sb.append(")");
				}
			}
			
			String eventString = sb.toString();
			// Inline output has every "<" and ">" replaced by the box characters, including any
			// markup inside titles and descriptions.
			if (inline) eventString = eventString.replace("<", "╟").replace(">", "╢");	
			
			return eventString;
		
		} catch (IllegalArgumentException e) {
			Logger.getLogger(EventFormatter.class.getName()).log(Level.SEVERE, "Error while formatting events!", e);
		}
		return "Error 3421";
    }

}
