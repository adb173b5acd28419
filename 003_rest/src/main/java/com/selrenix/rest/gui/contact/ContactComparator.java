/*
 * Orders contacts by display name, ignoring case; null sorts before any contact, and a reference
 * compared with itself is equal.
 */
package com.selrenix.rest.gui.contact;

import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.util.ContactUtils;

import java.util.Comparator;

public class ContactComparator implements Comparator {

	public ContactComparator() {
	}
	
	public int compareContacts(Contact c1, Contact c2) {
		if (c1 == c2)    return 0;
		if (c1 == null)  return -1;
		if (c2 == null)  return  1;
		return ContactUtils.getDisplayName(c1).compareToIgnoreCase(ContactUtils.getDisplayName(c2));
	}

	/**
	 * Casts both arguments, so it can sort only collections of Contact.
	 */
	public int compare(Object o, Object o1) {
		return compareContacts((Contact)o, (Contact)o1);
	}

}
