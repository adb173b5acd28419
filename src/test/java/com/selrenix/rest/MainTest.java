/*
 * Relies on the StartedProgram class rule to start the program once for the class, then checks
 * what that start left behind. Exactly one view must exist: a showing RestWindow on an untitled
 * RestFileDoc with two collections in its week view. Its menu bar must hold the five expected menu
 * titles in order. Finally, clicking the first item of the first menu must add a second view.
 */
package com.selrenix.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.ViewWindow;
import com.selrenix.rest.gui.windows.RestWindow;
import com.selrenix.rest.manager.RestFileDoc;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;

/** Starts the program as Main does (StartedProgram: under Xvfb, with its data in a temporary home and the server stand-in). */
public class MainTest {

	/**
	 * Started once before the test and, afterwards, its documents are closed without questions and
	 * the server is stopped.
	 */
	@ClassRule
	public static StartedProgram program = new StartedProgram();

	@Test
	public void theStartOpensTheMainWindowOnANewDocumentWithItsMenus() throws Exception {
		List<ViewWindow> views = ViewManager.getViews();
		assertEquals(1, views.size());
		RestWindow window = (RestWindow) views.get(0);
		assertTrue(window.isShowing());
		assertTrue(window.getDocController() instanceof RestFileDoc);
		assertEquals("Ohne Titel", window.getTitle());
		assertEquals(2, window.weekView.getModel().getCollectionCount());

		JMenuBar bar = window.getJMenuBar();
		List<String> menus = new ArrayList<>();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			// getMenu returns null for a menu bar component that is not a JMenu, so such slots are
			// skipped instead of failing.
			if (bar.getMenu(i) != null) {
				menus.add(bar.getMenu(i).getText());
			}
		}
		assertEquals(List.of("Datei", "Bearbeiten", "Ansicht", "Extras", "Hilfe"), menus);

		// The new-document item is expected as item 0 of menu 0, the "Datei" menu checked above.
		JMenuItem newItem = bar.getMenu(0).getItem(0);
		assertEquals("Neu", newItem.getText());
		// The click runs on the event thread, and the view count is read only after invokeAndWait
		// has returned.
		SwingUtilities.invokeAndWait(newItem::doClick);
		assertEquals(2, ViewManager.getViews().size());
	}
}
