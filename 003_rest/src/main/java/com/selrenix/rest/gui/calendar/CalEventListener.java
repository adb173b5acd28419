package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.contact.Contact;

import java.util.Collection;
import java.util.Set;

/**
 * a listener that is notified about any event changes in a calendar table (e.g. clicking an event, moving an event and so forth)
 */
public interface CalEventListener {

	/**
	 * gets called as soon as the given event title is changed to the given new title
	 */
	public void onEventTitleChanged(CalendarEvent e, String newTitle);

	/**
	 * gets called as soon as the given event text is changed to the given new text
	 */
	public void onEventTextChanged(CalendarEvent e, String newText);

	/**
	 * gets called as soon as the given event contacts are changed (the list might be empty)
	 */
	public void onEventContactsChanged(CalendarEvent event, Set<? extends Contact> contacts);

	/**
	 * gets called as soon as the event's flag has been changed
	 */
	public void onEventFlagChanged(CalendarEvent event, boolean newFlag);

	/**
	 * called as soon as the user resizes or moves the given event. The new start and end date are given (gmt)
	 *
	 * the boolean moved states whether the event has been moved
	 */
	public void moveEvent(CalendarEvent event, long startDate, long endDate, boolean isEntireDay,
								   CalendarSource oldCollection, CalendarSource newCollection, boolean moved);

	/**
	 * this is called as soon as a new event is added to the table with the given start, end and entireXXX times.
	 */
	public void createEvent(String title, long startDate, long endDate, boolean isEntireDay,
						   CalendarSource collection, boolean flagged, Set<Contact> contacts);

	/**
	 * gets called as soon as one or more event has been changed. Note that this method is called just once
	 * to allow multi-event updates like deleting a range of events.
	 */
	public void onEventsChanged(Collection<? extends CalendarEvent> selection);

	/**
	 * @param c
	 * @return whether the given collection is editable
	 */
	public boolean isCalendarEditable(CalendarSource c);

	/**
	 * @param trial
	 * @return whether the given trial is editable
	 */
	public boolean isEventEditable(CalendarEvent trial);
}
