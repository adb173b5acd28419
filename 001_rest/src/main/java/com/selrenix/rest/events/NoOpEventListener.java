/*
 * Implements CalEventListener as an inert listener: both editability checks refuse every event and
 * calendar source, and the change, move and create callbacks have empty bodies. It can be passed
 * wherever a listener is required but no editing or reaction is wanted.
 */
package com.selrenix.rest.events;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.gui.calendar.CalEventListener;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.contact.Contact;

import java.util.Collection;
import java.util.Set;

/**
 * Every notification is ignored, and isEventEditable and isCalendarEditable always return false.
 */
public class NoOpEventListener implements CalEventListener
{
    @Override
    public boolean isEventEditable(CalendarEvent e)
    {
        // Answers false whatever event is passed, including null, since the argument is never
        // read.
        return false;
    }

    @Override
    public boolean isCalendarEditable(CalendarSource column)
    {
        // The column argument is ignored here too, so every calendar source is reported as not
        // editable.
        return false;
    }

    @Override
    public void onEventTitleChanged(CalendarEvent event, String newText)
    {
    }

    @Override
    public void onEventTextChanged(CalendarEvent event, String newText)
    {
    }

    /**
     * Nothing is updated, so a drag or drop reported through this listener leaves the event's
     * times and source as they were.
     */
    @Override
    public void moveEvent(CalendarEvent event, long newStart, long newEnd, boolean allDay, CalendarSource oldResource, CalendarSource newResource, boolean drop)
    {
    }

    @Override
    public void createEvent(String name, long newStart, long newEnd, boolean allDay, CalendarSource resource, boolean toolClick, Set<Contact> selectedInstances)
    {
    }

    @Override
    public void onEventsChanged(final Collection<? extends CalendarEvent> selectedEvents)
    {
    }

    @Override
    public void onEventContactsChanged(CalendarEvent event, Set<? extends Contact> newInstances)
    {
    }

    @Override
    public void onEventFlagChanged(CalendarEvent event, boolean lockedByStrip)
    {
    }
}
