/*
 * Walks the Time Machine dialog from an empty list to opening a backup and deleting it. Menu
 * clicks open the dialog without returning it, so timeMachine finds it by title among the showing
 * windows. One backup comes from a document that is saved, written out with persistAll and then
 * closed. Opening it adds a view titled "Ohne Titel" that holds the saved event. After the
 * deletion question is answered, the dialog no longer offers "Loeschen" and
 * loadSettingsList(false) is empty.
 */
package com.selrenix.rest.manager;

import static com.selrenix.rest.StartedProgram.answerNextDialog;
import static com.selrenix.rest.StartedProgram.button;
import static com.selrenix.rest.StartedProgram.calendar;
import static com.selrenix.rest.StartedProgram.close;
import static com.selrenix.rest.StartedProgram.menuItem;
import static com.selrenix.rest.StartedProgram.newWindowWithEvent;
import static com.selrenix.rest.StartedProgram.onEdt;
import static com.selrenix.rest.StartedProgram.saveTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.StartedProgram;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.windows.RestWindow;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;

import org.junit.ClassRule;
import org.junit.Test;

/** Datei > Time Machine lists the backup of a closed document, opens it, and deletes it after the question. */
public class TimeMachineTest {

	@ClassRule
	public static StartedProgram program = new StartedProgram();

	@Test(timeout = 60000)
	public void theTimeMachineOpensABackupAndDeletesItAfterTheQuestion() throws Exception {
		// a new home has no backup folder yet: the list is empty
		onEdt(() -> menuItem(program.window(), "Datei", "Time Machine").doClick());
		JDialog empty = timeMachine();
		// With no backups the list has no entry, so there is no open button to find.
		assertNull(button(empty, "Backup oeffnen"));
		onEdt(empty::dispose);
		RestWindow window = newWindowWithEvent("Zahnarzt", 1711699200000L);
		saveTo(window, new File(program.home.getRoot(), "maschine.rest"));
		// persistAll writes the backup while the window is still open, so the backup remains once
		// close removes the window.
		onEdt(() -> PersistenceManager.persistAll(PersistenceManager.LEVEL_NORMAL));
		close(window);

		onEdt(() -> menuItem(program.window(), "Datei", "Time Machine").doClick());
		JDialog timeMachine = timeMachine();
		onEdt(() -> button(timeMachine, "Backup oeffnen").doClick());
		// The test expects the opened backup to be the second view, after the view left open.
		RestWindow opened = (RestWindow) ViewManager.getViews().get(1);
		assertEquals("Ohne Titel", opened.getTitle());
		assertEquals("Zahnarzt", calendar(opened).events.get(0).getTitle());

		// The answer is arranged before the click, because the question comes up during the click
		// itself.
		answerNextDialog("Loeschen");
		onEdt(() -> button(timeMachine, "Loeschen").doClick());
		// The empty task only runs once the events queued before it have run, so the rebuilt list
		// is in place before the check.
		onEdt(() -> {
			// the list is built anew after the files are deleted
		});
		assertNull(button(timeMachine, "Loeschen"));
		assertTrue(PersistenceManager.loadSettingsList(false).isEmpty());
	}

	/** The Time Machine dialog that opened last. */
	private static JDialog timeMachine() {
		// The loop keeps the last match, so with several showing Time Machine dialogs the one
		// later in getWindows order wins; with none, null is returned.
		JDialog machine = null;
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JDialog && "Time Machine".equals(((JDialog) w).getTitle())) {
				machine = (JDialog) w;
			}
		}
		return machine;
	}
}
