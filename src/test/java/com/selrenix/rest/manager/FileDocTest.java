/*
 * Uses the running program to open a new document holding a contact, create an event through the
 * week view, save the window to a file and close it. A copy of the file is then loaded through
 * ManagedFileDoc and opened in a new window. Its title, calendars, event and contact phone are
 * compared with what was saved. The second test saves to a path that is a folder and expects an
 * IOException.
 */
package com.selrenix.rest.manager;

import static com.selrenix.rest.StartedProgram.calendar;
import static com.selrenix.rest.StartedProgram.close;
import static com.selrenix.rest.StartedProgram.onEdt;
import static com.selrenix.rest.StartedProgram.saveTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selrenix.rest.StartedProgram;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.windows.RestWindow;
import com.selrenix.rest.mfdata.RestDocument;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.mfdata.contact.ContactFieldType;
import com.selrenix.rest.mfdata.contact.ContactItem;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;

import org.junit.ClassRule;
import org.junit.Test;

/** A document saved to its file, closed, and a copy of the file opened (as Datei > Oeffnen opens it). */
public class FileDocTest {

	@ClassRule
	public static StartedProgram program = new StartedProgram();

	@Test(timeout = 60000)
	public void aSavedDocumentReopensWithItsCalendarsEventsAndContacts() throws Exception {
		RestDocument document = RestDocument.createNew();
		Contact anna = new Contact("Anna Berg");
		anna.items.add(new ContactItem(ContactFieldType.PHONE, "WORK", "030 111"));
		document.contacts.add(anna);
		onEdt(() -> ViewManager.getInstance().openDocument(new RestFileDoc(document)));
		// Index 1 of ViewManager.getViews is taken as the window just opened; the reopened window
		// is found the same way.
		RestWindow window = (RestWindow) ViewManager.getViews().get(1);
		long start = 1711699200000L;
		// The event lasts 3600000 ms, one hour, from start, in the window's calendar.
		onEdt(() -> window.weekView.getEventChangedHandler().createEvent("Zahnarzt", start, start + 3600000, false, calendar(window), false, new HashSet<>()));
		File file = new File(program.home.getRoot(), "kalender.rest");
		saveTo(window, file);
		// A known modification time of 1000 ms is set to compare with after closing.
		file.setLastModified(1000);
		close(window);
		assertFalse(window.isShowing());
		// nothing changed since the save, so closing does not write the file again
		assertEquals(1000, file.lastModified());

		File copy = new File(program.home.getRoot(), "kopie.rest");
		Files.copy(file.toPath(), copy.toPath());
		ManagedDoc opened = ManagedFileDoc.loadFromFile(copy.getPath());
		onEdt(() -> {
			// load(true) reads the copy's content before the document is handed to the view
			// manager.
			opened.load(true);
			ViewManager.getInstance().openDocument(opened);
		});

		RestWindow reopened = (RestWindow) ViewManager.getViews().get(1);
		assertEquals("kopie.rest", reopened.getTitle());
		RestDocument read = (RestDocument) reopened.getDocController().getDocument();
		assertEquals(2, read.calendars.calendars.size());
		assertEquals(document.calendars.calendars.get(1).getName(), read.calendars.calendars.get(1).getName());
		MfEvent event = (MfEvent) calendar(reopened).events.get(0);
		assertEquals("Zahnarzt", event.getTitle());
		assertEquals(start, event.start);
		assertEquals("030 111", read.contacts.get(0).getItemsOfType(ContactFieldType.PHONE, true).get(0).value);
	}

	@Test(timeout = 60000, expected = java.io.IOException.class)
	public void aSaveThatCannotMoveOntoItsFileFails() throws Exception {
		// A folder named like a .rest file occupies the target path, so FileSaver.save fails with
		// an IOException.
		File folder = program.home.newFolder("ordner.rest");
		com.selrenix.rest.util.FileSaver.save(folder, new RestFileDoc(RestDocument.createNew()));
	}
}
