/*
 * A calendar for one contact's blocking times, named after that contact and drawn in the palette
 * colour at index 400. copy starts from the parent's attendee-free copy and binds the result to
 * the given contact, which may differ from the source's contact.
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.contact.ContactUtils;
import com.selrenix.rest.messages.Messages;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.tools.gui.color.ColorUtils;

import java.awt.Color;

public class BlockingTimesCalendar extends MfCalendar {

	public static final Color BG_COLOR = ColorUtils.getColorByIndex(400).getPublic();

	//------------------- variables

	public Contact contact;

	//------------------- constructors

	public BlockingTimesCalendar() {
		this.color = BG_COLOR;
	}

	public BlockingTimesCalendar(Contact contact) {
		this.contact = contact;
	}

	//------------------- copy

	public BlockingTimesCalendar copy(Contact contact) {
		// The cast needs the parent copy to produce a BlockingTimesCalendar at runtime, or a
		// ClassCastException is thrown.
		BlockingTimesCalendar cal = (BlockingTimesCalendar) super.copyAllWithoutEventAttendees();
		cal.contact = contact;
		return cal;
	}

	//------------------- methods

	@Override
	public String getName() {
		// With no contact, the name stays an empty string rather than null.
		String name = "";
		if (contact != null) {
			name = Messages.getString("_SperrzeitenkalenderVonX", ContactUtils.getName(contact));
		}
		return name;
	}

	@Override
	public Color getColor() {
		// Looks the index-400 colour up again on each call, so the result does not depend on the
		// colour field.
		return ColorUtils.getColorByIndex(400).getPublic();
	}

}
