/*
 * Runs a full session round trip through PersistenceManager. It saves two event windows into the
 * program's home folder and moves the first one, then waits for a periodic backup that should list
 * two documents. After that it shuts down, which must leave no views, and reloads the persisted
 * data. The reload must reopen both windows, and the one from sitzung.rest must come back at its
 * moved location with its event. Shutdown has to come before loadPersistedData, so that the
 * windows checked afterwards can only be the reopened ones.
 */
package com.selrenix.rest.manager;

import static com.selrenix.rest.StartedProgram.calendar;
import static com.selrenix.rest.StartedProgram.newWindowWithEvent;
import static com.selrenix.rest.StartedProgram.onEdt;
import static com.selrenix.rest.StartedProgram.saveTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.StartedProgram;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.windows.RestWindow;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;

import org.junit.ClassRule;
import org.junit.Test;

/** The periodic backup, the quit that backs up, and the next start that reopens the session. */
public class SessionTest {

	/**
	 * One started program serves the whole class; its home folder holds the saved files.
	 */
	@ClassRule
	public static StartedProgram program = new StartedProgram();

	@Test(timeout = 60000)
	public void quittingBacksUpAndTheNextStartReopensTheDocumentsWhereTheirWindowsWere() throws Exception {
		RestWindow window = newWindowWithEvent("Zahnarzt", 1711699200000L);
		File file = new File(program.home.getRoot(), "sitzung.rest");
		saveTo(window, file);
		onEdt(() -> window.setLocation(33, 44));
		saveTo(newWindowWithEvent("Friseur", 1711699200000L), new File(program.home.getRoot(), "zweite.rest"));
		CountDownLatch backedUp = new CountDownLatch(1);
		// An interval of 100 gives an early run, and the action counts the latch down so the test
		// thread can wait for that run instead of sleeping.
		onEdt(() -> PersistenceManager.setBackupInterval(100, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				backedUp.countDown();
			}
		}));
		// await answers false after 10 seconds, so a missing backup fails here rather than running
		// into the 60 second timeout.
		assertTrue(backedUp.await(10, TimeUnit.SECONDS));
		assertEquals(2, PersistenceManager.loadSettingsList(false).size());

		onEdt(() -> PersistenceManager.shutdown(false));
		assertTrue(ViewManager.getViews().isEmpty());
		onEdt(() -> PersistenceManager.loadPersistedData(PersistenceManager.LEVEL_NORMAL));

		assertEquals(2, ViewManager.getViews().size());
		for (Object view : ViewManager.getViews()) {
			RestWindow reopened = (RestWindow) view;
			// Titles are file names, and the else branch requires the only other window to be
			// zweite.rest.
			if (reopened.getTitle().equals("sitzung.rest")) {
				assertEquals(new Point(33, 44), reopened.getLocation());
				assertEquals("Zahnarzt", calendar(reopened).events.get(0).getTitle());
			} else {
				assertEquals("zweite.rest", reopened.getTitle());
			}
		}
	}
}
