/*
 * Uses the running program from the StartedProgram class rule to open the log window from the
 * Extras menu. Warnings written to a program logger are then checked in the window's text area
 * while logging is stopped, restarted and cleared. Finally the log is sent, both dialogs are
 * answered, and the sent mail is read back from the server state file.
 */
package com.selrenix.rest.gui.windows;

import static com.selrenix.rest.StartedProgram.answerNextDialog;
import static com.selrenix.rest.StartedProgram.button;
import static com.selrenix.rest.StartedProgram.menuItem;
import static com.selrenix.rest.StartedProgram.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.StartedProgram;
import com.selrenix.rest.SClient.logging.LogSetup;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;

/** Extras > Log-Fenster shows the records; logging is stopped, restarted, cleared, and the log is sent. */
public class LogWindowTest {

	@ClassRule
	public static StartedProgram program = new StartedProgram();

	/**
	 * The window must show this logger's records, so the test writes its warnings here.
	 */
	private static final Logger LOG = Logger.getLogger("com.selrenix.rest.manager.PersistenceManager");

	@Test(timeout = 60000)
	public void theLogWindowShowsStopsClearsAndSendsTheLog() throws Exception {
		onEdt(() -> menuItem(program.window(), "Extras", "Log-Fenster").doClick());
		LogWindow log = LogSetup.guiHandler.panel;
		assertTrue(log.isShowing());
		LOG.warning("Backup eins");
		assertTrue(log.logArea.getText().contains("Backup eins"));

		onEdt(() -> button(log, "Stopp Logging").doClick());
		LOG.warning("Backup zwei");
		onEdt(() -> button(log, "Restart Logging").doClick());
		LOG.warning("Backup drei");
		// A record written while logging was stopped stays absent even after the restart.
		assertFalse(log.logArea.getText().contains("Backup zwei"));
		assertTrue(log.logArea.getText().contains("Backup drei"));

		onEdt(() -> button(log, "Clear").doClick());
		assertEquals("", log.logArea.getText());
		LOG.warning("Backup vier");
		// Prepares an OK answer for the first dialog that sending opens; the second prepared
		// answer's future yields the next dialog, whose message is checked.
		answerNextDialog("OK");
		onEdt(() -> button(log, "Send Log To Fuzzlecheck").doClick());
		assertEquals("Thanks", answerNextDialog("OK").get(10, TimeUnit.SECONDS).getMessage());
		String mail = new JSONObject(Files.readString(program.serverState.toPath())).getJSONArray("outbox").getJSONObject(0).getString("mailMessage");
		assertTrue(mail, mail.contains("Backup vier"));
	}
}
