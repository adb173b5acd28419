/*
 * Opens a window on a document holding one event and one contact that both contain the search
 * word. The test types the word into the search field and collects the result rows shown in any
 * window. It checks their count and order, then clicks each row: the week view must select the
 * event, and the contacts view must show the contact.
 */
package com.selrenix.rest.gui.search;

import static com.selrenix.rest.StartedProgram.onEdt;
import static com.selrenix.rest.StartedProgram.open;
import static org.junit.Assert.assertEquals;

import com.selrenix.rest.StartedProgram;
import com.selrenix.rest.gui.windows.RestWindow;
import com.selrenix.rest.mfdata.RestDocument;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.mfdata.contact.ContactFieldType;
import com.selrenix.rest.mfdata.contact.ContactItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The search field of a window the program opens on a document with a contact and an event. */
public class SearchFieldTest {

	@BeforeClass
	public static void textsAndManagers() {
		StartedProgram.textsAndManagers();
	}

	/**
	 * Walks the component tree depth first and collects only the SearchItemMenuItems that are
	 * showing and carry an action. Other containers are searched recursively, but a matching
	 * item's own children are not.
	 */
	private static List<SearchItemMenuItem> rows(Container container, List<SearchItemMenuItem> found) {
		for (Component c : container.getComponents()) {
			if (c instanceof SearchItemMenuItem && ((SearchItemMenuItem) c).getAction() != null && c.isShowing())
				found.add((SearchItemMenuItem) c);
			else if (c instanceof Container)
				rows((Container) c, found);
		}
		return found;
	}

	@Test(timeout = 30000)
	public void theBestMatchComesFirstAndChoosingAHitSelectsIt() throws Exception {
		RestDocument doc = RestDocument.createNew();
		MfCalendar calendar = (MfCalendar) doc.calendars.calendars.get(0);
		// The event ends 7200000 ms, two hours, after it starts.
		MfEvent trip = new MfEvent("Berlin", 1711699200000L, 1711706400000L, false, calendar);
		calendar.events.add(trip);
		Contact anna = new Contact("Anna Berg");
		anna.items.add(new ContactItem(ContactFieldType.ADDRESS, "HOME", "Hauptstr. 5\n10115 Berlin"));
		doc.contacts.add(anna);
		RestWindow window = open(doc);
		List<SearchItemMenuItem> found = new ArrayList<>();
		onEdt(() -> {
			// The search text is lower case while the event title and the contact's address are
			// capitalized, so the search must ignore case.
			window.searchField.setText("berlin");
			for (Window w : Window.getWindows())
				rows(w, found);
		});
		assertEquals(2, found.size());
		assertEquals(trip, ((SearchableItemAction) found.get(0).getAction()).getItem());

		SwingUtilities.invokeAndWait(() -> found.get(0).doClick());
		assertEquals(List.of(trip), window.weekView.getSelectedEvents());
		SwingUtilities.invokeAndWait(() -> found.get(1).doClick());
		assertEquals(anna.getId(), window.contactsView.editPanel.getContact().getId());
	}
}
