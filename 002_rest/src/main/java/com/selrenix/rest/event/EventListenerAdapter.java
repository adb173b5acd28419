/*
 * Implements each EventEditor operation shown as a no-op. Edits, creation, deletion and attendee
 * or all-day changes are ignored, and both editability checks return false, so anything using this
 * adapter treats every source and event as read-only. A subclass can override only the operations
 * it actually needs.
 */
package com.selrenix.rest.event;

import com.selrenix.rest.gui.calendar.EventEditor;
import com.selrenix.rest.mfdata.calendar.Event;
import com.selrenix.rest.mfdata.contact.Contact;

import java.util.Collection;
import java.util.Set;

public class EventListenerAdapter implements EventEditor {
    @Override
    public void setTitle(final Event event, final String newText) {}
    @Override
    public void setDescription(final Event event, final String newText) {}
    @Override
    public void updateEvent(Event event,
                                  long start, long length, boolean cut,
                                  EventSource oldSource, EventSource newSource, 
                                  boolean tagsChanged) {}
    @Override
    public void createEvent(String eventName, 
                             long start, long length, 
                             boolean cut, EventSource source, 
                             boolean fixed, Set<Contact> contacts) {}
    @Override
    public void deleteEvents(Collection<? extends Event> events) {}

    /**
     * The argument is never read, so this reports false even for a null source.
     */
    @Override
    public boolean isSourceEditable(EventSource source) { return false; }
    @Override
    public boolean isEventEditable(Event event) { return false; }
    @Override
    public void setAttendees(Event event, Set<? extends Contact> contact){}
    @Override
    public void setAllDay(Event event, boolean stateDone){}

}
