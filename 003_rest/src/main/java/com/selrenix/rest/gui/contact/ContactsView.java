package com.selrenix.rest.gui.contact;

import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.RestDocument;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.util.ContactUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

/**
 * The contacts of a document, sorted by ContactComparator, and a ContactEditPanel for the one
 * selected.
 */
public class ContactsView extends JPanel {
	private final ManagedDoc<RestDocument> doc;
	private final JList<Contact> list = new JList<>();
	public final ContactEditPanel editPanel;

	public ContactsView(ManagedDoc<RestDocument> doc) {
		super(new BorderLayout());
		this.doc = doc;
		editPanel = new ContactEditPanel(doc, new DocContactEditListener(doc));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
				return super.getListCellRendererComponent(l, ContactUtils.getDisplayName((Contact) value), index, selected, focus);
			}
		});
		list.addListSelectionListener(e -> showSelected());
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list), new JScrollPane(editPanel)), BorderLayout.CENTER);
		refresh();
	}

	/**
	 * Reads the contacts anew after a change of the document; the selection follows the contact's id.
	 */
	public void refresh() {
		Contact selected = list.getSelectedValue();
		List<Contact> contacts = new ArrayList<>(doc.getDocument().contacts);
		contacts.sort(new ContactComparator());
		list.setListData(contacts.toArray(new Contact[0]));
		for (int i = 0; selected != null && i < contacts.size(); i++) {
			if (contacts.get(i).getId().equals(selected.getId())) {
				list.setSelectedIndex(i);
			}
		}
		showSelected();
	}

	private void showSelected() {
		editPanel.setContact(list.getSelectedValue(), true);
		editPanel.setVisible(list.getSelectedValue() != null);
		if (list.getSelectedValue() != null) {
			editPanel.refresh();
		}
	}
}
