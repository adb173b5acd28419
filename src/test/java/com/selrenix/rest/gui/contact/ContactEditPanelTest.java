package com.selrenix.rest.gui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.doccontroller.DocBaseException;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ManagedFileDoc;
import com.selrenix.rest.manager.ServerManager;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.mfdata.contact.ContactFieldType;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.rest.undo.ActionHistory;
import com.selrenix.serialization.data.Document;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ContactEditPanelTest {

	/** A document that holds contacts, as the program's own document does. */
	public static class ContactsDocument extends Document {
		public ArrayList<Contact> contacts = new ArrayList<>();

		@Override
		public HashMap<String, Object> toMap(int version) {
			HashMap<String, Object> map = super.toMap(version);
			map.put("contacts", contacts);
			return map;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void fromMap(HashMap<String, Object> data, int version) {
			super.fromMap(data, version);
			contacts = (ArrayList<Contact>) data.get("contacts");
		}
	}

	/** A file document as the program's start subclasses it. */
	static class ContactsDoc extends ManagedFileDoc<ContactsDocument> {
		ContactsDoc(ContactsDocument doc) throws DocBaseException {
			super(doc, null, false, true);
		}

		@Override
		protected DocController<ContactsDocument> createController() {
			return new DocController<>();
		}

		@Override
		public boolean isConnected() {
			return false;
		}

		@Override
		public boolean isOnline() {
			return false;
		}

		@Override
		public String getFileExtension() {
			return "test";
		}
	}

	private ContactsDocument doc;
	private Contact anna;
	private ContactsDoc mdoc;
	private ContactEditPanel panel;

	@BeforeClass
	public static void textsAndManagers() {
		Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
		Messages.loadBundles();
		try {
			ViewManager.getInstance();
		} catch (UnsupportedOperationException notYetCreated) {
			ViewManager.createInstance();
		}
		try {
			ServerManager.getInstance();
		} catch (UnsupportedOperationException notYetCreated) {
			ServerManager.create(null);
		}
	}

	@Before
	public void panelOnADocumentWithOneContact() throws Exception {
		doc = new ContactsDocument();
		anna = new Contact("Anna Berg");
		anna.items.add(new ContactItem(ContactFieldType.PHONE, "WORK", "030 111"));
		doc.contacts.add(anna);
		doc.add(anna);
		mdoc = new ContactsDoc(doc);
		panel = new ContactEditPanel(mdoc, new DocContactEditListener(mdoc));
		panel.setContact(anna, true);
		panel.refresh();
	}

	private Contact stored() {
		return (Contact) doc.findById(anna.getId());
	}

	private PropertyPanel rowOf(String value) {
		for (Component c : panel.propertyContainer.getComponents())
			if (c instanceof PropertyPanel && value.equals(((PropertyPanel) c).item.value))
				return (PropertyPanel) c;
		throw new AssertionError("no row shows " + value);
	}

	@Test(timeout = 20000)
	public void aPhoneTypedIntoItsRowIsAnUndoableChangeOfTheDocument() throws Exception {
		ContactTextFieldPanel row = (ContactTextFieldPanel) rowOf("030 111");
		row.textField.setText(" 030 222 ");
		row.textField.postActionEvent();

		assertEquals("030 222", stored().getItemsOfType(ContactFieldType.PHONE, true).get(0).value);
		ActionHistory.undo(mdoc, ActionHistory.getPossibleUndoActions(mdoc));
		assertEquals("030 111", stored().getItemsOfType(ContactFieldType.PHONE, true).get(0).value);
	}

	@Test(timeout = 20000)
	public void theDeleteButtonOfARowRemovesItsItem() {
		rowOf("030 111").deleteButton.doClick();

		assertTrue(stored().getItemsOfType(ContactFieldType.PHONE, true).isEmpty());
	}
}
