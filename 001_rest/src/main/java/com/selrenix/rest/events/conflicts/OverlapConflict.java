/*
 * Conflict where the event overlaps another event; color and priority come from that other event's
 * calendar, the description names the contact and the other event's details, and it is never
 * selectable.
 */
package com.selrenix.rest.events.conflicts;

import com.selrenix.rest.address.EventFormatter;
import com.selrenix.rest.contact.ContactUtils;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.calendar.BlockingTimesCalendar;
import com.selrenix.rest.mfdata.calendar.Event;
import com.selrenix.rest.mfdata.contact.Contact;

import java.awt.Color;
import java.util.TimeZone;

public class OverlapConflict extends EventConflict {
	
	/**
	 * The overlapping event; its calendar is dereferenced without a null check by getColor,
	 * getPriority and getDescription.
	 */
	public final Event otherEvent;
	
	public OverlapConflict(Event event, Contact contact, Event otherEvent) {
		super(event, contact);
		this.otherEvent = otherEvent;
	}
	
	@Override
	public Color getColor() {
		// Replaces the fixed COLOR_EVENT from EventConflict with the color of the other event's
		// calendar.
		return otherEvent.getCalendar().getColor();
	}
	
	@Override
	public int getPriority() {
		// overlaps with blocking times weigh more
		return otherEvent.getCalendar() instanceof BlockingTimesCalendar ? 12 : 1;
	}
	
	@Override
	public String getDescription(TimeZone displayTimeZone) {
		// Arguments fill the message in order: contact display name, other title, its date-time in
		// the display zone, its calendar name.
		return Messages.formatPlain("UeberschneidungVonXMitEreignisXZurZeitXImKalenderX", 
				ContactUtils.getDisplayName(contact), 
				otherEvent.getTitle(),
				EventFormatter.formatDateTime(otherEvent, displayTimeZone),
				otherEvent.getCalendar().getName());
	}

	@Override
	public boolean isSelectable(TimeZone displayTimeZone) {
		return false;
	}

}
