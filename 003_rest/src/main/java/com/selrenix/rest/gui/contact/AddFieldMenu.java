/*
 * Offers a context menu of contact field kinds to add: home and work phone, mobile, fax, email,
 * address, web address and note. Each entry's action builds a fresh ContactItem holding the field
 * type, a type string and an empty value, and hands it to the TypeSelectedListener. The listener
 * therefore receives a template for a new field rather than an edited one. Labels come from the
 * Messages lookup or from ContactUtils.getFieldLabel.
 */
package com.selrenix.rest.gui.contact;

import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.contact.ContactFieldType;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.rest.util.ContactUtils;
import com.selrenix.tools.gui.menu.ContextMenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

public class AddFieldMenu extends ContextMenu {

	private TypeSelectedListener listener;
	
	public AddFieldMenu() {
		
		// The four phone entries share ContactFieldType.PHONE and differ only in the type string
		// HOME, WORK, CELL or FAX.
		add(new JMenuItem(new AbstractAction(Messages.get("Telefon") + " (" + Messages.get("Privat") + ")") { 
			public void actionPerformed(ActionEvent e) {
				listener.typeSelected(new ContactItem(ContactFieldType.PHONE, "HOME", ""));
			}
		}));
		add(new JMenuItem(new AbstractAction(Messages.get("Telefon") + " (" + Messages.get("Arbeit") + ")") { 
			public void actionPerformed(ActionEvent e) {
				listener.typeSelected(new ContactItem(ContactFieldType.PHONE, "WORK", ""));
			}
		}));
		add(new JMenuItem(new AbstractAction(Messages.get("Handy")) { 
			public void actionPerformed(ActionEvent e) {
				listener.typeSelected(new ContactItem(ContactFieldType.PHONE, "CELL", ""));
			}
		}));
		add(new JMenuItem(new AbstractAction(Messages.get("Fax")) { 
			public void actionPerformed(ActionEvent e) {
				listener.typeSelected(new ContactItem(ContactFieldType.PHONE, "FAX", ""));
			}
		}));
		add(new JMenuItem(new AbstractAction(ContactUtils.getFieldLabel(ContactFieldType.EMAIL)) { 
			public void actionPerformed(ActionEvent e) {
				listener.typeSelected(new ContactItem(ContactFieldType.EMAIL, "HOME", ""));
			}
		}));
		add(new JMenuItem(new AbstractAction(ContactUtils.getFieldLabel(ContactFieldType.ADDRESS)) { 
			public void actionPerformed(ActionEvent e) {
				listener.typeSelected(new ContactItem(ContactFieldType.ADDRESS, "HOME", ""));
			}
		}));
		add(new JMenuItem(new AbstractAction(ContactUtils.getFieldLabel(ContactFieldType.URL)) { 
			public void actionPerformed(ActionEvent e) {
				listener.typeSelected(new ContactItem(ContactFieldType.URL, "HOME", ""));
			}
		}));
		add(new JMenuItem(new AbstractAction(ContactUtils.getFieldLabel(ContactFieldType.NOTE)) { 
			public void actionPerformed(ActionEvent e) {
				// Notes use the type string OTHER, whereas email, address and URL use HOME.
				listener.typeSelected(new ContactItem(ContactFieldType.NOTE, "OTHER", ""));
			}
		}));
	}
	
	/**
	 * Must be set before any entry is chosen, since every action calls the listener.
	 */
	public void setListener(TypeSelectedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Receives one new ContactItem per menu choice.
	 */
	public static interface TypeSelectedListener {
		public void typeSelected(ContactItem itemType);
	}
}
