package com.selrenix.rest.gui.contact;

import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.rest.util.ContactUtils;

import java.awt.image.BufferedImage;
import java.util.Collection;

/**
 * Turns the edits of a ContactEditPanel into undoable actions on its document: the value is the
 * person name, the label the company name, selected the sensitive flag and enabled the company flag;
 * a photo is kept as PNG.
 */
public class DocContactEditListener implements ContactEditListener {
	private final ManagedDoc managedDoc;

	public DocContactEditListener(ManagedDoc managedDoc) {
		this.managedDoc = managedDoc;
	}

	public void updateItemValue(Contact contact, ContactItem item, String value) {
		ContactUtils.updateItemValue(managedDoc, contact, item, value);
	}

	public void setItemLabel(Contact contact, ContactItem item, String label) {
		ContactUtils.updateItemLabel(managedDoc, contact, item, label);
	}

	public void setContactValue(Contact contact, String value) {
		ContactUtils.updatePersonName(managedDoc, contact, value);
	}

	public void setContactLabel(Contact contact, String label) {
		ContactUtils.updateCompanyName(managedDoc, contact, label);
	}

	public void setContactsSelected(Collection<Contact> contacts, boolean selected) {
		ContactUtils.setSensitive(managedDoc, contacts, selected);
	}

	public void setContactsEnabled(Collection<Contact> contacts, boolean enabled) {
		ContactUtils.setCompany(managedDoc, contacts, enabled);
	}

	public void addItem(Contact contact, ContactItem item) {
		ContactUtils.addItem(managedDoc, contact, item);
	}

	public void removeItem(Contact contact, ContactItem item) {
		ContactUtils.removeItem(managedDoc, contact, item);
	}

	public void setContactPhoto(Contact contact, BufferedImage photo) {
		ContactUtils.updatePhoto(managedDoc, contact, photo);
	}
}
