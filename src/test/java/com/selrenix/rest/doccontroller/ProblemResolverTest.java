package com.selrenix.rest.doccontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.data.actions.AddAction;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.diff.BlockActionsException;
import com.selrenix.rest.mfdata.RestDocument;
import com.selrenix.rest.mfdata.contact.Contact;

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
		Throwable[] thrown = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				BlockAction added = new BlockAction();
				added.addAction(new AddAction(anna));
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
		assertTrue(String.valueOf(thrown[0]), thrown[0] instanceof BlockActionsException);
		assertTrue(thrown[0].getMessage(), thrown[0].getMessage().startsWith("AddAction wurde schon hinzugefügt"));
		assertEquals(1, controller.history.getVersion());
	}
}
