/*
 * Drives the contact editor of a RestWindow as a user would. The setup opens a window on a new
 * document, switches to the contacts view and creates one empty contact. Each test then types into
 * the editor's fields on the event thread and reads the stored contact back from the managed
 * document. Values are committed through postActionEvent, so the editor's action handling writes
 * each one. The undo checks pop the history one action at a time, newest first.
 */
package com.selrenix.rest.gui.contact;

import static com.selrenix.rest.StartedProgram.button;
import static com.selrenix.rest.StartedProgram.onEdt;
import static com.selrenix.rest.StartedProgram.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.StartedProgram;
import com.selrenix.rest.gui.windows.RestWindow;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.RestDocument;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.mfdata.contact.ContactFieldType;
import com.selrenix.rest.undo.ActionHistory;

import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The contacts view of a window the program opens on a new document, and its contact editor. */
public class ContactEditPanelTest {

	private ContactsView view;
	private ManagedDoc<RestDocument> mdoc;

	@BeforeClass
	public static void textsAndManagers() {
		StartedProgram.textsAndManagers();
	}

	@Before
	@SuppressWarnings("unchecked")
	public void windowOnANewDocumentWithANewContact() throws Exception {
		RestWindow window = open(RestDocument.createNew());
		onEdt(() -> {
			window.showView(RestWindow.CONTACTS);
			view = window.contactsView;
			mdoc = window.getDocController();
			view.newContact();
		});
	}

	/**
	 * The setup creates only one contact, so index 0 is always the contact being edited; the first
	 * test also checks that the list holds just one.
	 */
	private Contact stored() {
		return mdoc.getDocument().contacts.get(0);
	}

	/**
	 * Sets the text and fires the field's action listeners, as typing and pressing Enter does;
	 * this is how each value reaches the editor.
	 */
	private static void type(javax.swing.JTextField field, String text) {
		field.setText(text);
		field.postActionEvent();
	}

	/**
	 * Scans the edit panel's rows for a text row of the given type whose field shows exactly that
	 * value. An empty value finds a row with an empty field, such as the PHONE row of the new
	 * contact. If no row matches, the test fails with an AssertionError naming the type and value.
	 */
	private ContactTextFieldPanel rowOf(ContactFieldType type, String value) {
		for (Component c : view.editPanel.propertyContainer.getComponents())
			if (c instanceof ContactTextFieldPanel && ((PropertyPanel) c).item.type == type && value.equals(((ContactTextFieldPanel) c).textField.getText()))
				return (ContactTextFieldPanel) c;
		throw new AssertionError("no " + type + " row shows " + value);
	}

	@Test(timeout = 30000)
	public void aNewContactGetsNamePhoneAndPhotoAsUndoableChanges() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			type(view.editPanel.primaryField, "Anna Berg");
			type(rowOf(ContactFieldType.PHONE, "").textField, "030 111");
			// The second edit replaces the first phone value; the stored value is checked as "030
			// 222", without the surrounding spaces.
			type(rowOf(ContactFieldType.PHONE, "030 111").textField, " 030 222 ");
			view.editPanel.photoBox.getPreview().setImage(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB));
			button(view.editPanel.photoBox.getPreview(), Messages.get("Fertig")).doClick();
		});
		assertEquals(1, mdoc.getDocument().contacts.size());
		assertEquals("Anna Berg", stored().personName);
		assertEquals("030 222", stored().getItemsOfType(ContactFieldType.PHONE, true).get(0).value);
		assertNotNull(stored().photo);

		// The photo is the newest action, so undoing one action clears it; the next single undo
		// takes back the second phone edit and restores "030 111".
		ActionHistory.undo(mdoc, ActionHistory.getPossibleUndoActions(mdoc).subList(0, 1));
		assertNull(stored().photo);
		ActionHistory.undo(mdoc, ActionHistory.getPossibleUndoActions(mdoc).subList(0, 1));
		assertEquals("030 111", stored().getItemsOfType(ContactFieldType.PHONE, true).get(0).value);
	}

	@Test(timeout = 30000)
	public void theDeleteButtonOfARowRemovesItsItem() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			type(view.editPanel.primaryField, "Anna Berg");
			type(rowOf(ContactFieldType.PHONE, "").textField, "030 111");
			rowOf(ContactFieldType.PHONE, "030 111").deleteButton.doClick();
		});
		assertTrue(stored().getItemsOfType(ContactFieldType.PHONE, true).isEmpty());
	}
}
