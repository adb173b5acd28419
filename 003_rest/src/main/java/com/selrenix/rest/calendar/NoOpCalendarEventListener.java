/*
 * Implements every CalEventListener callback as an empty method, so a subclass overrides only the
 * ones it needs. The two editability queries answer false, so an instance that is not extended
 * reports no event and no calendar as editable.
 */
package com.selrenix.rest.calendar;

import com.selrenix.rest.gui.calendar.CalEventListener;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.contact.Contact;

import java.util.Collection;
import java.util.Set;

/** Override and implement interesting Methods at need. */
public class NoOpCalendarEventListener implements CalEventListener {
	
	@Override
	public void onEventTitleChanged(CalendarEvent event, String newTitle) {}
	
	@Override
	public void onEventTextChanged(CalendarEvent event, String text) {}
	
	@Override
	public void moveEvent(CalendarEvent event, long newStart, long newEnd, boolean entireDay,
			CalendarSource srcCalendar, CalendarSource destCalendar, boolean copy) {}

	@Override
	public void createEvent(String title, long start, long end, boolean entireDay, CalendarSource cal, boolean opaque, Set<Contact> attendees) {}
	
	@Override
	public void onEventsChanged(Collection<? extends CalendarEvent> events) {}
	
	@Override
	public void onEventFlagChanged(CalendarEvent event, boolean opaque) {}
	
	@Override
	public void onEventContactsChanged(CalendarEvent event, Set<? extends Contact> newAtendees) {}
	
	/**
	 * Returns false for every event; a subclass must override this before any event counts as
	 * editable.
	 */
	@Override
	public boolean isEventEditable(CalendarEvent event) {
		return false;
	}

	/**
	 * Likewise returns false for every calendar until overridden.
	 */
	@Override
	public boolean isCalendarEditable(CalendarSource cal) {
		return false;
	}

}
