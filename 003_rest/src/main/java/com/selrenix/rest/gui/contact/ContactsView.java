/*
 * Shows a document's contacts in a single-selection list, with a ContactEditPanel for the selected
 * one on the right of a split pane. refresh rebuilds the list from the document and restores the
 * selection by id. The refreshing flag stops the selection listener during that rebuild, so
 * showSelected runs once at the end. vCards reach the document through one path,
 * vCardImport.importVCards, whether they are dropped on the list or chosen with the import button.
 * Export writes every contact of the document to the chosen file.
 */
package com.selrenix.rest.gui.contact;

import com.selrenix.rest.contactactions.ContactActions;
import com.selrenix.rest.gui.DnD.VCardDropListener;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.RestDocument;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.mfdata.contact.ContactFieldType;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.rest.util.ContactUtils;
import com.selrenix.rest.util.FileSaver;
import com.selrenix.tools.dialogs.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import net.sourceforge.cardme.vcard.VCard;

/**
 * The contacts of a document, sorted by ContactComparator, and a ContactEditPanel for the one
 * selected. Below the list: a new contact, vCards imported (or dropped on the list) and all
 * contacts exported as vCards. A right click on a contact offers its mail and call actions.
 */
public class ContactsView extends JPanel {
	/**
	 * The document that every refresh reads, and that new and imported contacts are added to.
	 */
	private final ManagedDoc<RestDocument> doc;
	private final JList<Contact> list = new JList<>();
	public final ContactEditPanel editPanel;
	public final VCardDropListener vCardImport;
	/**
	 * True only inside refresh: setListData and setSelectedIndex fire selection events there, and
	 * the listener ignores them so the editor is not reloaded halfway through the rebuild.
	 */
	private boolean refreshing;

	public ContactsView(ManagedDoc<RestDocument> doc) {
		super(new BorderLayout());
		this.doc = doc;
		// The edit panel writes its changes through a DocContactEditListener on the same document,
		// so every edit becomes an action of that document.
		editPanel = new ContactEditPanel(doc, new DocContactEditListener(doc));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
				// The display name replaces the Contact's own toString as the cell text; the cast
				// holds because the list is only filled with Contact arrays.
				return super.getListCellRendererComponent(l, ContactUtils.getDisplayName((Contact) value), index, selected, focus);
			}
		});
		list.addListSelectionListener(e -> {
			if (!refreshing) {
				showSelected();
			}
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// locationToIndex gives -1 only when the list is empty; otherwise it gives the
				// nearest cell, so a click below the last row selects the last contact.
				int index = list.locationToIndex(e.getPoint());
				if (SwingUtilities.isRightMouseButton(e) && index >= 0) {
					// The row is selected before the menu opens, so the editor and the menu show
					// the same contact.
					list.setSelectedIndex(index);
					createActionsMenu(list.getSelectedValue()).show(list, e.getX(), e.getY());
				}
			}
		});
		// Each dropped or read VCard becomes a new Contact, and all of them are added in one
		// addContacts call.
		vCardImport = new VCardDropListener(list, doc) {
			@Override
			public void importVCards(ManagedDoc argMdoc, List<VCard> vCards) {
				ContactUtils.addContacts(argMdoc, vCards.stream().map(Contact::new).collect(Collectors.toList()));
			}
		};
		// The DropTarget attaches itself to the list in its constructor, so the object needs no
		// field.
		new DropTarget(list, vCardImport);
		// With zero rows and one column, the three buttons stack vertically.
		JPanel buttons = new JPanel(new GridLayout(0, 1));
		button(buttons, "NeuerKontakt", e -> newContact());
		button(buttons, "VCardImportieren", e -> importVCardFile());
		button(buttons, "VCardExportieren", e -> exportVCardFile());
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.add(new JScrollPane(list), BorderLayout.CENTER);
		listPanel.add(buttons, BorderLayout.SOUTH);
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listPanel, new JScrollPane(editPanel)), BorderLayout.CENTER);
		refresh();
	}

	/**
	 * Reads the contacts anew after a change of the document; the selection follows the contact's id.
	 * The editor is shown once afterwards, not hidden meanwhile, so its fields keep the focus.
	 */
	public void refresh() {
		Contact selected = list.getSelectedValue();
		// Sorting a copy leaves the order of the document's own list unchanged.
		List<Contact> contacts = new ArrayList<>(doc.getDocument().contacts);
		contacts.sort(new ContactComparator());
		refreshing = true;
		list.setListData(contacts.toArray(new Contact[0]));
		// Matching by id, not by object, keeps the selection when the list now holds a different
		// object with the same id. setListData clears the selection, so with no match the editor
		// is hidden. With nothing selected before, the loop does not run at all.
		for (int i = 0; selected != null && i < contacts.size(); i++) {
			if (contacts.get(i).getId().equals(selected.getId())) {
				list.setSelectedIndex(i);
			}
		}
		refreshing = false;
		// Runs once the flag is cleared, so the editor follows the final selection only.
		showSelected();
	}

	private static void button(JPanel panel, String key, ActionListener action) {
		JButton button = new JButton(Messages.get(key));
		button.addActionListener(action);
		panel.add(button);
	}

	/**
	 * Selects the contact the document holds under the id of the given one.
	 */
	public void select(Contact contact) {
		for (int i = 0; i < list.getModel().getSize(); i++) {
			// Ids are compared, so a search result object that is not in the list still finds its
			// row.
			if (list.getModel().getElementAt(i).getId().equals(contact.getId())) {
				list.setSelectedIndex(i);
				list.ensureIndexIsVisible(i);
			}
		}
	}

	/**
	 * A mail to each of the contact's addresses, and the call and message actions of its first phone.
	 */
	public JPopupMenu createActionsMenu(Contact contact) {
		JPopupMenu menu = new JPopupMenu();
		for (ContactItem mail : contact.getItemsOfType(ContactFieldType.EMAIL, true)) {
			// Each menu item captures its own address, so two mails give two separate actions.
			menu.add(Messages.get("Email") + ": " + mail.value).addActionListener(e -> ContactActions.openMail(mail.value));
		}
		ContactActions.createActions(contact).forEach(menu::add);
		return menu;
	}

	public void newContact() {
		// A new contact with an empty value. The order matters: refresh must put it into the list
		// before select can find it by id, and focus goes to the editor last.
		Contact contact = new Contact("");
		ContactUtils.addContacts(doc, List.of(contact));
		refresh();
		select(contact);
		editPanel.focusPrimaryField();
	}

	private void importVCardFile() {
		// A null file, which the check below handles, skips the import without an error.
		File file = FileSaver.chooseFile(SwingUtilities.getWindowAncestor(this), FileDialog.LOAD, Messages.get("VCardImportieren"), null, null);
		try {
			if (file != null) {
				// This goes through the same method as a drop, so both paths add contacts the same
				// way.
				vCardImport.importVCards(doc, ContactUtils.importVCards(file));
			}
		} catch (Exception ex) {
			// Any failure while reading or adding is shown in a dialog instead of leaving the
			// button's listener.
			DialogUtils.showException(this, ex, Messages.get("Fehler"), "");
		}
	}

	private void exportVCardFile() {
		File file = FileSaver.chooseFile(SwingUtilities.getWindowAncestor(this), FileDialog.SAVE, Messages.get("VCardExportieren"), "vcf", null);
		try {
			if (file != null) {
				ContactUtils.exportVCards(doc.getDocument().contacts, file, true);
			}
		} catch (Exception ex) {
			DialogUtils.showException(this, ex, Messages.get("Fehler"), "");
		}
	}

	private void showSelected() {
		// With no selection the editor gets null and is hidden; it is only refreshed when it shows
		// a contact.
		editPanel.setContact(list.getSelectedValue(), true);
		editPanel.setVisible(list.getSelectedValue() != null);
		if (list.getSelectedValue() != null) {
			editPanel.refresh();
		}
	}
}
