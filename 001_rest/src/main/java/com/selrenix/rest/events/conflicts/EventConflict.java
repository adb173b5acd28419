/*
 * Conflict bound to one event and one contact: it fixes the color to COLOR_EVENT and names itself
 * by the contact's full name, leaving priority, description and selectability to subclasses.
 */
package com.selrenix.rest.events.conflicts;

import com.selrenix.rest.contact.ContactUtils;
import com.selrenix.rest.mfdata.calendar.Event;
import com.selrenix.rest.mfdata.contact.Contact;

import java.awt.Color;

public abstract class EventConflict extends ConflictBase {
		
	public final Event event;
	public final Contact contact;
	
	public EventConflict(Event event, Contact contact) {
		this.event = event;
		this.contact = contact;
	}
	
	@Override
	public Color getColor() {
		return COLOR_EVENT;
	}


	@Override
	public String getName() {
		return ContactUtils.getFullName(contact);
	}

}
