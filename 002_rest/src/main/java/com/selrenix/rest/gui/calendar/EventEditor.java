/*
 * Editing operations a calendar view calls to change, create or delete events, and to ask whether
 * a source or an event may be edited. The view can check the two editable queries before offering
 * any change.
 */
package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.event.EventSource;
import com.selrenix.rest.mfdata.contact.Contact;

import java.util.Collection;
import java.util.Set;

public interface EventEditor {
    void setTitle(com.selrenix.rest.mfdata.calendar.Event event, String newTitle);
    void setDescription(com.selrenix.rest.mfdata.calendar.Event event, String newDescription);
    void setAttendees(com.selrenix.rest.mfdata.calendar.Event event, Set<? extends Contact> newAttendees);
    void setAllDay(com.selrenix.rest.mfdata.calendar.Event event, boolean allDay);
    /**
     * Moving an event can also change its source, so the old and new sources are passed together.
     */
    void updateEvent(com.selrenix.rest.mfdata.calendar.Event event, long startTime, long endTime, boolean allDay, EventSource oldSource, EventSource newSource, boolean sync);
    void createEvent(String title, long startTime, long endTime, boolean allDay, EventSource source, boolean uploadLater, Set<Contact> attendees);
    void deleteEvents(Collection<? extends com.selrenix.rest.mfdata.calendar.Event> events);
    boolean isSourceEditable(EventSource source);
    boolean isEventEditable(com.selrenix.rest.mfdata.calendar.Event event);
}
