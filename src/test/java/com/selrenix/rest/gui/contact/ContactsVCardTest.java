/*
 * Builds two contacts, adds them to one document with ContactUtils.addContacts, exports them to a
 * .vcf in a temporary folder and imports that file into a second document through a ContactsView's
 * vCardImport. Each imported contact is then compared with its source, in order. A second test
 * writes a minimal version 2.1 card by hand to check how a card with only an N line is named.
 */
package com.selrenix.rest.gui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.StartedProgram;
import com.selrenix.rest.manager.RestFileDoc;
import com.selrenix.rest.mfdata.RestDocument;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.mfdata.contact.ContactFieldType;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.rest.undo.ActionHistory;
import com.selrenix.rest.util.ContactUtils;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Two contacts exported from one document as a .vcf and imported into a new one, as the contacts view does. */
public class ContactsVCardTest {

	/**
	 * JUnit gives each test a new folder and deletes it afterwards, so the .vcf files of the two
	 * tests do not meet.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void textsAndManagers() {
		StartedProgram.textsAndManagers();
	}

	@Test(timeout = 30000)
	public void theRoundTripKeepsNamesPhonesMailsAndAddresses() throws Exception {
		Contact anna = new Contact("Anna Berg");
		anna.items.add(new ContactItem(ContactFieldType.ADDRESS, "HOME", "Hauptstr. 5\n10115 Berlin"));
		anna.items.add(new ContactItem(ContactFieldType.PHONE, "CELL", "030 111"));
		anna.items.add(new ContactItem(ContactFieldType.EMAIL, "WORK", "anna@berg.de"));
		Contact weber = new Contact("Weber GmbH", true);
		weber.personName = "Ben Weber";
		weber.items.add(new ContactItem(ContactFieldType.PHONE, "WORK", "089 7654"));
		RestFileDoc first = new RestFileDoc(RestDocument.createNew());
		ContactUtils.addContacts(first, List.of(anna, weber));
		File vcf = new File(folder.getRoot(), "two.vcf");
		ContactUtils.exportVCards(first.getDocument().contacts, vcf, true);

		RestFileDoc second = new RestFileDoc(RestDocument.createNew());
		ContactsView view = new ContactsView(second);
		// The import goes through the view, and a single undo empties the document again, so the
		// whole import counts as one undoable action.
		view.vCardImport.importVCards(second, ContactUtils.importVCards(vcf));

		List<Contact> imported = second.getDocument().contacts;
		assertEquals(2, imported.size());
		// The order is kept: the first card read matches anna and the second matches weber.
		assertTrue(ContactUtils.contactsEqual(anna, imported.get(0)));
		assertTrue(ContactUtils.contactsEqual(weber, imported.get(1)));
		ActionHistory.undo(second, ActionHistory.getPossibleUndoActions(second).subList(0, 1));
		assertTrue(second.getDocument().contacts.isEmpty());
	}

	@Test(timeout = 30000)
	public void aCardWithoutFormattedNameIsImportedUnderItsStructuredName() throws Exception {
		File vcf = new File(folder.getRoot(), "anna.vcf");
		// N lists the family name first and the given name second, separated by ';'. The assertion
		// expects them joined as given name, a space, then family name.
		java.nio.file.Files.writeString(vcf.toPath(), "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Berg;Anna\r\nEND:VCARD\r\n");
		RestFileDoc doc = new RestFileDoc(RestDocument.createNew());
		new ContactsView(doc).vCardImport.importVCards(doc, ContactUtils.importVCards(vcf));
		assertEquals("Anna Berg", doc.getDocument().contacts.get(0).personName);
	}
}
