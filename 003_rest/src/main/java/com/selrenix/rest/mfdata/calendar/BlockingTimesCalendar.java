/*
 * Calendar tied to one contact, named after that contact's primary name and drawn in a fixed
 * palette shade, whatever its color field holds. Copying for another contact reuses MfCalendar's
 * reflective copy, so the name, color and copied events carry over and only the contact is
 * swapped.
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.util.ContactUtils;
import com.selrenix.tools.gui.color.ColorPalette;

import java.awt.Color;

public class BlockingTimesCalendar extends MfCalendar {

    public Contact contact;
    public static final Color BG_COLOR = ColorPalette.getShade( 400 ).toColor();

    public BlockingTimesCalendar() {
        color = BG_COLOR;
    }

    public BlockingTimesCalendar copyForContact( Contact newContact ) {
        // The cast holds because MfCalendar.copy instantiates getClass(), so the copy is a
        // BlockingTimesCalendar.
        BlockingTimesCalendar cal = ( BlockingTimesCalendar ) super.copy();
        cal.contact = newContact;
        return ( cal );
    }

    /**
     * Leaves color at the MfCalendar default, which getColor ignores.
     */
    public BlockingTimesCalendar( Contact argContact ) {
        contact = argContact;
    }

    @Override
    public String getName() {
        if ( contact != null ) {
            return Messages.formatPlain ( "_SperrzeitenkalenderVonX", ContactUtils.getPrimaryName( contact ) );
        } else {
            return ( "" );
        }
    }

    @Override
    public Color getColor() {
        return ( ColorPalette.getShade( 400 ).toColor() );
    }
}
