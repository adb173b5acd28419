/*
 * Submits a block action that updates an event the document does not hold, answers the resulting
 * error dialog with its report button, and checks that the log panel is then showing and the
 * calendar still has no events. The StartedProgram class rule supplies the running window shared
 * by the test.
 */
package com.selrenix.rest.gui;

import static com.selrenix.rest.StartedProgram.answerNextDialog;
import static com.selrenix.rest.StartedProgram.calendar;
import static com.selrenix.rest.StartedProgram.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.StartedProgram;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.gui.windows.RestWindow;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.serialization.DeepCopier;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.junit.ClassRule;
import org.junit.Test;

/** An action the document can't take shows the error dialog, whose report button opens the log window. */
public class ErrorDialogsTest {

	@ClassRule
	public static StartedProgram program = new StartedProgram();

	@Test(timeout = 60000)
	public void theReportButtonOfTheErrorDialogOpensTheLogWindow() throws Exception {
		RestWindow window = program.window();
		DeepCopier changes = new DeepCopier();
		// The event is only constructed and never added to the calendar, so the update refers to
		// an element the document cannot find.
		changes.addUpdate(new MfEvent("Fremd", 0, 3600000, false, calendar(window)));
		assertFalse(LogSetup.guiHandler.panel.isShowing());

		// The answer is registered before the action is submitted, because the modal dialog opens
		// inside the submit call on the event thread.
		CompletableFuture<JOptionPane> error = answerNextDialog("Fehler melden");
		onEdt(() -> window.getDocController().submitAction(new BlockAction(new ActionDescr("_TerminXAendern", "Fremd"), changes)));
		assertEquals("Die Pruefung der Daten ist fehlgeschlagen",
				error.get(10, TimeUnit.SECONDS).getMessage());
		onEdt(() -> {
			// the report runs after the dialog is gone
		});
		assertTrue(LogSetup.guiHandler.panel.isShowing());
		// The refused action must leave no event behind in the calendar.
		assertTrue(calendar(window).events.isEmpty());
	}
}
