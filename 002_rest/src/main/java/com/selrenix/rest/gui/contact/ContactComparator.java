/*
 * Orders contacts case-insensitively by sort name, putting null contacts before all non-null ones.
 */
package com.selrenix.rest.gui.contact;

import com.selrenix.rest.address.ContactActions;
import com.selrenix.rest.mfdata.contact.Contact;

import java.util.Comparator;

public class ContactComparator implements Comparator<Contact> {

    @Override
    public int compare(Contact o1, Contact o2) {

        // The identity check also covers two nulls, so each later null check sees exactly one
        // null.
        if (o1 == o2) {
            return 0;
        }

        if (o1 == null) {
            return -1;
        }

        if (o2 == null) {
            return 1;
        }

        String s1 = ContactActions.getSortName(o1);
        String s2 = ContactActions.getSortName(o2);

        return s1.compareToIgnoreCase(s2);
    }
}
