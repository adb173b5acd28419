/*
 * A contact entry that also records a second event clashing with the contact's event. Its color
 * and weight come from the conflicting event's calendar. Its description names the contact, the
 * conflicting event, that event's time range and its calendar, and it never reports an overlap.
 */
package com.selrenix.rest.calendar.entries;

import com.selrenix.rest.mfdata.calendar.BlockingTimesCalendar;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.util.ContactUtils;
import com.selrenix.rest.util.EventFormatter;

import java.awt.Color;
import java.util.TimeZone;

public class ConflictEntry extends ContactEntry
{
    public final CalendarEvent conflictingEvent;

	public ConflictEntry( CalendarEvent event, Contact contact, CalendarEvent aconflictingEvent )
	{
		super( event, contact );
        conflictingEvent = aconflictingEvent;
    }

	@Override
	public Color getColor()
	{
		return conflictingEvent.getCalendar().getColor();
	}

	@Override
	public int getWeight()
	{
        // Conflicts with a BlockingTimesCalendar weigh 12; conflicts with any other calendar weigh
        // 1.
        return ( conflictingEvent.getCalendar() instanceof BlockingTimesCalendar ? 12 : 1 );
    }

	@Override
	public String describe( TimeZone tz )
	{
		// The four values fill the message template in this order, and the time range is formatted
		// in the caller's time zone.
		return Messages.formatPlain( "UeberschneidungVonXMitEreignisXZurZeitXImKalenderX", ContactUtils.getDisplayName( contact ), conflictingEvent.getTitle(), EventFormatter.formatTimeRange( conflictingEvent, tz ), conflictingEvent.getCalendar()
				.getName() );
	}

	@Override
	public boolean overlaps( TimeZone tz )
	{
		// Always false, whatever the zone, so these entries never count as overlapping.
		return false;
    }
}
