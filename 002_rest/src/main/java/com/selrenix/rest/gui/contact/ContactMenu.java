/*
 * Presents a popup menu with one entry for each kind of contact field that can be added. Choosing
 * an entry builds a new ContactItem with a field type, a fixed subtype string and an empty third
 * argument, then passes it to the registered ContactListener. setListener must be called before
 * any entry is chosen, because every action calls the listener directly. Entry labels come from
 * Messages translation or from ContactUtils field labels.
 */
package com.selrenix.rest.gui.contact;

import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.contact.ContactFieldType;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.rest.util.ContactUtils;
import com.selrenix.tools.gui.popup.BasePopupMenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

public class ContactMenu extends BasePopupMenu {

    /**
     * Single receiver for all selections; setListener replaces it rather than adding another.
     */
    private ContactListener listener;

    public ContactMenu() {
        super();


        // One variable is reused for every entry, and the order of the add calls sets the order of
        // entries in the menu.
        JMenuItem item;
        // The four phone entries all use PHONE and differ only in subtype (HOME, WORK, CELL, FAX).
        // Their labels are built from translated words, some in the form "word (qualifier)".
        item = new JMenuItem(new AbstractAction(Messages.translate("Telefon") + " (" + Messages.translate("Privat") + ")") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each click creates a new ContactItem, so the listener never receives an instance
                // that is shared between selections.
                listener.itemSelected(new ContactItem(ContactFieldType.PHONE, "HOME", ""));
            }
        });
        add(item);

        item = new JMenuItem(new AbstractAction(Messages.translate("Telefon") + " (" + Messages.translate("Arbeit") + ")") {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.itemSelected(new ContactItem(ContactFieldType.PHONE, "WORK", ""));
            }
        });
        add(item);

        item = new JMenuItem(new AbstractAction(Messages.translate("Handy")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.itemSelected(new ContactItem(ContactFieldType.PHONE, "CELL", ""));
            }
        });
        add(item);

        item = new JMenuItem(new AbstractAction(Messages.translate("Fax")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.itemSelected(new ContactItem(ContactFieldType.PHONE, "FAX", ""));
            }
        });
        add(item);

        // The remaining entries take their labels from ContactUtils.getFieldLabel for their field
        // type. Email, address and URL all use the subtype HOME.
        item = new JMenuItem(new AbstractAction(ContactUtils.getFieldLabel(ContactFieldType.EMAIL)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.itemSelected(new ContactItem(ContactFieldType.EMAIL, "HOME", ""));
            }
        });
        add(item);

        item = new JMenuItem(new AbstractAction(ContactUtils.getFieldLabel(ContactFieldType.ADDRESS)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.itemSelected(new ContactItem(ContactFieldType.ADDRESS, "HOME", ""));
            }
        });
        add(item);

        item = new JMenuItem(new AbstractAction(ContactUtils.getFieldLabel(ContactFieldType.URL)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.itemSelected(new ContactItem(ContactFieldType.URL, "HOME", ""));
            }
        });
        add(item);

        item = new JMenuItem(new AbstractAction(ContactUtils.getFieldLabel(ContactFieldType.NOTE)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The note entry is the only one that uses the subtype OTHER.
                listener.itemSelected(new ContactItem(ContactFieldType.NOTE, "OTHER", ""));
            }
        });
        add(item);
    }

    /**
     * Replaces any earlier listener, so only the most recently set listener receives selections.
     */
    public void setListener(ContactListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by whoever owns the menu; it receives the new item each time an entry is chosen.
     */
    public interface ContactListener {
        void itemSelected(ContactItem item);
    }
}
