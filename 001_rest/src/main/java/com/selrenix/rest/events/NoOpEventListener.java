package com.selrenix.rest.events;

import com.selrenix.rest.gui.calendar.CalendarListener;
import com.selrenix.rest.mfdata.calendar.Event;
import com.selrenix.rest.mfdata.contact.Contact;

import java.util.Collection;
import java.util.Set;

/**
 * Every notification is ignored, and canEdit and canDrop always return false.
 */
public class NoOpEventListener implements CalendarListener
{
    @Override
    public boolean canEdit(Event e)
    {
        return false;
    }

    @Override
    public boolean canDrop(CalendarColumn column)
    {
        return false;
    }

    @Override
    public void onEventTitleChanged(Event event, String newText)
    {
    }

    @Override
    public void onEventTextChanged(Event event, String newText)
    {
    }

    @Override
    public void onEventMoved(Event event, long newStart, long newEnd, boolean allDay, CalendarColumn oldResource, CalendarColumn newResource, boolean drop)
    {
    }

    @Override
    public void onEventCreated(String name, long newStart, long newEnd, boolean allDay, CalendarColumn resource, boolean toolClick, Set<Contact> selectedInstances)
    {
    }

    @Override
    public void onEventsSelected(final Collection<? extends Event> selectedEvents)
    {
    }

    @Override
    public void onContactsChanged(Event event, Set<? extends Contact> newInstances)
    {
    }

    @Override
    public void onEventLocked(Event event, boolean lockedByStrip)
    {
    }
}
