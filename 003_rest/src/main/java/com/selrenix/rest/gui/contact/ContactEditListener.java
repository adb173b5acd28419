/*
 * Declares callbacks through which contact views report edits. These cover item values and labels,
 * the contact's value, label and photo, added or removed items, and bulk selection or enabling of
 * several contacts.
 */
package com.selrenix.rest.gui.contact;

import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.mfdata.contact.ContactItem;

import java.awt.image.BufferedImage;
import java.util.Collection;

public interface ContactEditListener {
	public void updateItemValue(Contact contact, ContactItem item, String value);
	public void setItemLabel(Contact contact, ContactItem item, String label);
	public void setContactValue(Contact contact, String value);
	public void setContactLabel(Contact contact, String label);
	public void setContactsSelected(Collection<Contact> contact, boolean selected);
	public void setContactsEnabled(Collection<Contact> contact, boolean enabled);
	public void addItem(Contact contact, ContactItem item);
	public void removeItem(Contact contact, ContactItem item);
	public void setContactPhoto(Contact contact, BufferedImage photo);
	
}
