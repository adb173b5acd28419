/*
 * Builds a contact with one mail address and two phone numbers, asks a ContactsView over a new
 * document for its actions menu, and checks the item texts in order. The expected list has one
 * mail item per address, but call and message items only for the first phone, so the second number
 * adds no items.
 */
package com.selrenix.rest.contactactions;

import static org.junit.Assert.assertEquals;

import com.selrenix.rest.StartedProgram;
import com.selrenix.rest.gui.contact.ContactsView;
import com.selrenix.rest.manager.RestFileDoc;
import com.selrenix.rest.mfdata.RestDocument;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.mfdata.contact.ContactFieldType;
import com.selrenix.rest.mfdata.contact.ContactItem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.BeforeClass;
import org.junit.Test;

public class ContactActionsTest {

	/**
	 * Loads the texts and managers the view needs once, before the test. The menu texts are
	 * compared as the German strings they resolve to.
	 */
	@BeforeClass
	public static void textsAndManagers() {
		StartedProgram.textsAndManagers();
	}

	@Test(timeout = 30000)
	public void theContactsViewOffersAMailToEachAddressAndTheCallsOfTheFirstPhone() throws Exception {
		Contact anna = new Contact("Anna Berg");
		anna.items.add(new ContactItem(ContactFieldType.EMAIL, "HOME", "anna@berg.de"));
		anna.items.add(new ContactItem(ContactFieldType.PHONE, "CELL", "030 111"));
		anna.items.add(new ContactItem(ContactFieldType.PHONE, "WORK", "030 222"));

		JPopupMenu menu = new ContactsView(new RestFileDoc(RestDocument.createNew())).createActionsMenu(anna);

		List<String> texts = new ArrayList<>();
		// Every component is cast to JMenuItem, so a separator or any other component in the menu
		// would fail the test with a ClassCastException.
		for (int i = 0; i < menu.getComponentCount(); i++) {
			texts.add(((JMenuItem) menu.getComponent(i)).getText());
		}
		assertEquals(List.of("E-Mail: anna@berg.de", "Anrufen mit FaceTime", "Video-Call mit FaceTime", "Textnachricht", "WhatsApp-Nachricht"), texts);
	}
}
