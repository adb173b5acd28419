/*
 * Drives a ProblemResolver with a DocController and a list of incoming BlockActions. Each run
 * happens inside invokeAndWait, and any Throwable is kept in a one-element array so the assertions
 * run on the test thread. One test expects an add of an element the history already added to be
 * refused with BlockActionsException while the history stays at version 1. The other expects an
 * unrejectable first update to be applied to an empty history.
 */
package com.selrenix.rest.doccontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.data.actions.AddAction;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.UpdateAction;
import com.selrenix.rest.doccontroller.diff.BlockActionsException;
import com.selrenix.rest.mfdata.RestDocument;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.serialization.Serializer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The 003 ProblemResolver: incoming block actions checked against the history. */
public class ProblemResolverTest {

	@Test
	public void anAddOfAnElementTheHistoryAddedIsRefused() throws Exception {
		Contact anna = new Contact("Anna");
		DocController<RestDocument> controller = new DocController<>();
		controller.document = new RestDocument();
		List<BlockAction> incoming = new ArrayList<>();
		// A lambda cannot assign a local variable, so the Throwable is passed out through this
		// array.
		Throwable[] thrown = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				BlockAction added = new BlockAction();
				added.addAction(new AddAction(anna));
				// Adding the block through the controller records it in the history, which puts
				// the history at version 1, as the final assertion checks.
				controller.addAction(added);
				BlockAction addedAgain = new BlockAction();
				addedAgain.addAction(new AddAction(anna));
				addedAgain.version = 1;
				incoming.add(addedAgain);
				new ProblemResolver(controller, incoming);
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		// String.valueOf keeps the failure message readable when nothing was thrown and thrown[0]
		// is null.
		assertTrue(String.valueOf(thrown[0]), thrown[0] instanceof BlockActionsException);
		assertTrue(thrown[0].getMessage(), thrown[0].getMessage().startsWith("AddAction wurde schon hinzugefügt"));
		assertEquals(1, controller.history.getVersion());
	}

	@Test
	public void anUnrejectableBlockOfTheFirstVersionIsAppliedToAnEmptyHistory() throws Exception {
		DocController<RestDocument> controller = new DocController<>();
		controller.document = RestDocument.createNew();
		// The renamed calendar is a copy made by Serializer.copy, so the final assertion only
		// passes if the resolver carries the new name into the document.
		MfCalendar renamed = (MfCalendar) Serializer.copy(controller.document.calendars.calendars.get(0));
		renamed.name = "Ferien";
		Throwable[] thrown = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				BlockAction first = BlockAction.fromUpdate(renamed, null);
				((UpdateAction) first.list.get(0)).oldElement = (MfCalendar) controller.document.calendars.calendars.get(0);
				first.isUnrejectable = true;
				List<BlockAction> incoming = new ArrayList<>();
				incoming.add(first);
				new ProblemResolver(controller, incoming);
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		assertEquals(null, thrown[0]);
		// The calendar is looked up by the copy's id, which it shares with the document's
		// calendar, and the document must now hold the new name.
		assertEquals("Ferien", ((MfCalendar) controller.document.findById(renamed.getId())).name);
	}
}
