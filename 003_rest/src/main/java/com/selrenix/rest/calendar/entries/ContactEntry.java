/*
 * Base for entries tied to one event and one contact. It fixes the color to the shared contact
 * color and the label to the contact's initials, and leaves weight, overlap and description to
 * subclasses such as ConflictEntry.
 */
package com.selrenix.rest.calendar.entries;

import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.util.ContactUtils;

import java.awt.Color;

public abstract class ContactEntry extends CalendarEntry
{
    public final CalendarEvent event;
	public final Contact contact;

	public ContactEntry( CalendarEvent argEvent, Contact acontact )
	{
        event = argEvent;
        contact = acontact;
    }

    @Override
	public Color getColor()
	{
		return contactColor;
	}

    @Override
	public String getLabel()
	{
		return ContactUtils.getInitials( contact );
	}



}
