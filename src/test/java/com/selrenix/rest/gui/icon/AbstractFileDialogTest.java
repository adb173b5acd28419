/*
 * Starts a StandInServer on a free port and points the rest.server system property at it. A
 * separate client then registers a user. Next the test runs AbstractFileDialog.main and polls the
 * open windows until an AbstractFileDialog is showing.
 */
package com.selrenix.rest.gui.icon;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.selrenix.rest.SClient.Adapter.RestUserAdapter;
import com.selrenix.rest.SClient.Adapter.TrustedServerList;
import com.selrenix.rest.SClient.http.ApacheClient;
import com.selrenix.rest.gui.filter.PasswordFilter;

import standin.server.StandInServer;

/** The file dialog's own main logs in at the server the rest.server setting names and shows the user's files. */
public class AbstractFileDialogTest {

	private StandInServer server;

	@After
	public void stop() {
		// Disposes every window still open, the dialog that main showed among them, before
		// stopping the server.
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
		server.stop();
	}

	@Test
	public void mainLogsInThroughTheSettingAndShowsTheDialog() throws Exception {
		// Port 0 lets the system choose a free port, which getPort reads back.
		server = new StandInServer(0, null);
		String url = "http://127.0.0.1:" + server.getPort() + "/";
		System.setProperty("rest.server", url);
		TrustedServerList servers = new TrustedServerList(url, "test");
		ApacheClient client = new ApacheClient(servers);
		// Waits at most 300 × 100 ms, 30 seconds, for the client to come online; registration is
		// attempted only afterwards.
		for (int i = 0; i < 300 && !client.getConnectionState().isOnline(); i++) {
			Thread.sleep(100);
		}
		CompletableFuture<Boolean> registered = new CompletableFuture<>();
		new RestUserAdapter(client, servers).registerUser((ok, ex) -> registered.complete(ok), "tester",
				new PasswordFilter().convertReverse("tester"), "Test", "User");
		assertTrue(registered.get(30, TimeUnit.SECONDS));

		AbstractFileDialog.main(new String[0]);
		boolean shown = false;
		for (int i = 0; i < 300 && !shown; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				shown |= window instanceof AbstractFileDialog && window.isShowing();
			}
		}
		assertTrue(shown);
	}
}
