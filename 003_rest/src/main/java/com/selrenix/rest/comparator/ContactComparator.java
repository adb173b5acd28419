package com.selrenix.rest.comparator;

import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.util.ContactUtils;

import java.util.Comparator;

/**
 * Contactcomparator for sorting contacts by their display names.
 * 
 */
public class ContactComparator implements Comparator {

  /**
   * Compares two Contacts by their display names.
   * 
   * @param contact1 first contact to compare
   * @param contact2 second contact to compare
   * @return the result of the Strings comparison from ContactUtils#getDisplayName(Contact)
   * @see ContactUtils#getDisplayName(Contact)
   */
  public int compareContacts(final Contact contact1, final Contact contact2) {
    return ContactUtils.getDisplayName(contact1).compareTo(ContactUtils.getDisplayName(contact2));
  }

  /**
   * compare method for comparator interface.
   * 
   * @param o1 first Object to compare.
   * @param o2 second Object to compare.
   * @return the result from compareContacts(ContactA, ContactB)
   * @see #compareContacts(Contact, Contact)
   */
  @Override
  public int compare(final Object o1, final Object o2) {
    // Raw Comparator: any non-Contact argument throws ClassCastException.
    return compareContacts((Contact) o1, (Contact) o2);
  }

}
