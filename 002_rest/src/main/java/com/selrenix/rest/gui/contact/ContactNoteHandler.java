/*
 * Receives note changes from contact panels. ContactNoteArea calls saveNote with trimmed text for
 * an item already in the contact's items, and addNote for a new item only once its trimmed text is
 * non-empty.
 */
package com.selrenix.rest.gui.contact;

import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.mfdata.contact.ContactItem;

import java.util.Collection;

public interface ContactNoteHandler {

    void saveNote(Contact contact, ContactItem item, String text);

    void updateNote(Contact contact, ContactItem item, String text);

    void createNote(Contact contact, String text);

    void setNote(Contact contact, String text);

    void updateNotes(Collection<Contact> contacts, boolean enabled);

    void refreshNotes(Collection<Contact> contacts, boolean enabled);

    void saveNotes(Collection<Contact> contacts, boolean enabled);

    void addNote(Contact contact, ContactItem item);

    void storeNote(Contact contact, ContactItem item);
}
