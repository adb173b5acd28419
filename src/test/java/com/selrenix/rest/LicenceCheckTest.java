/*
 * Runs the whole program start with a licence key already stored and the server reachable on a
 * free local port, then checks that the user sees the refusal message and that the program asks to
 * exit with status 1. A SecurityManager permits every permission but records each exit status in a
 * future and throws, so the test JVM keeps running. The main thread polls the window list until an
 * option dialog shows. It compares that dialog's message, disposes all dialogs, and then waits for
 * the recorded exit.
 */
package com.selrenix.rest;

import static org.junit.Assert.assertEquals;

import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.license.LicenseManager;
import com.selrenix.rest.manager.PreferenceStore;

import java.awt.Window;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.server.StandInServer;

/** The start checks a stored licence key with the server stand-in, which refuses it; the program tells the user and ends. */
public class LicenceCheckTest {

	/**
	 * The class rule creates the folder before the test and deletes it afterwards, so the stored
	 * preferences do not outlive the run.
	 */
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@Test(timeout = 120000)
	@SuppressWarnings("removal")
	public void aStoredKeyIsRefusedTheUserIsToldAndTheProgramEnds() throws Exception {
		// Both properties are set before PreferenceStore is first used below, so the stored key
		// and LastOnline are written under the temporary folder.
		System.setProperty("user.home", home.getRoot().getPath());
		System.setProperty("java.util.prefs.userRoot", home.getRoot().getPath());
		// Port 0 lets the system pick a free port, which getPort then reports for the URL below.
		StandInServer server = new StandInServer(0, null);
		System.setProperty("rest.server", "http://127.0.0.1:" + server.getPort() + "/");
		// a made-up key; the stand-in refuses every key
		PreferenceStore.getInstance(Main.PROGRAM_NAME, "License").setValue("LicenseKey", "12345K0A1B2");
		// a hand-set LastOnline, which no start may hand to the check
		PreferenceStore.getInstance(Main.PROGRAM_NAME, "License").setValue("LastOnline", "gestern");
		// Completed with the status of the first exit the program requests; the test waits on it
		// at the end.
		CompletableFuture<Integer> exit = new CompletableFuture<>();
		// Replacing the security manager is deprecated for removal, which is why the method
		// suppresses "removal" warnings.
		System.setSecurityManager(new SecurityManager() {
			// Left empty, so every other permission check passes and the program runs as it would
			// without a manager.
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				// The status is recorded before the throw, so the future holds it even though the
				// exit call itself fails.
				exit.complete(status);
				throw new SecurityException("the test keeps its JVM");
			}
		});
		try {
			// Main.start runs on the event thread; its checked exceptions are wrapped because the
			// Runnable cannot throw them.
			SwingUtilities.invokeAndWait(() -> {
				try {
					Main.start();
				} catch (Exception ex) {
					throw new IllegalStateException(ex);
				}
			});
			JOptionPane told = null;
			// Nothing bounds this loop except the 120000 ms test timeout, which fails the test if
			// no dialog ever shows.
			while (told == null) {
				Thread.sleep(200);
				for (Window window : Window.getWindows()) {
					// An option dialog carries its JOptionPane as the first component of its
					// content pane, which tells it apart from other dialogs.
					if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
						told = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
					}
				}
			}
			// The expected text comes from the same message key, filled with STATUS_NOT_FOUND, so
			// this check does not depend on the wording of the bundle.
			assertEquals(Messages.formatPlain("_LizenzAbgelehntX", LicenseManager.STATUS_NOT_FOUND), told.getMessage());
			// Every window is handed to the event thread, and each one that is a JDialog is
			// disposed there; the exit status is awaited only after this.
			List.of(Window.getWindows()).forEach(w -> SwingUtilities.invokeLater(() -> {
				if (w instanceof JDialog) {
					w.dispose();
				}
			}));
			// Waits at most 30 seconds; a timeout fails the test with TimeoutException instead of
			// the 120 s test timeout.
			assertEquals(1, (int) exit.get(30, TimeUnit.SECONDS));
		} finally {
			// Removes the manager and stops the server even when an assertion failed, so later
			// tests can exit normally and the port is freed.
			System.setSecurityManager(null);
			server.stop();
		}
	}
}
