/*
 * Orders contacts by ContactUtils.getFullName using String.compareTo, which is case-sensitive and
 * compares UTF-16 code units.
 */
package com.selrenix.rest.contactactions;

import com.selrenix.rest.contact.ContactUtils;
import com.selrenix.rest.mfdata.contact.Contact;

import java.util.Comparator;

public class ContactComparator implements Comparator<Contact> {
    @Override
    public int compare(Contact c1, Contact c2) {
        
        String key1=ContactUtils.getFullName(c1);
        String key2=ContactUtils.getFullName(c2);
        return key1.compareTo(key2);
    }

}
