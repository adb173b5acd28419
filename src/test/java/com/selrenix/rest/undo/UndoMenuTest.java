/*
 * Undoes and redoes a newly created event from the Bearbeiten menu. The helper entry reopens the
 * menu and then takes the first item of submenu 0 (undo) or submenu 1 (redo). Both entries must
 * read "1: Termin aendern: Zahnarzt". Undo leaves the events list empty, and redo restores the
 * event.
 */
package com.selrenix.rest.undo;

import static com.selrenix.rest.StartedProgram.calendar;
import static com.selrenix.rest.StartedProgram.newWindowWithEvent;
import static com.selrenix.rest.StartedProgram.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.StartedProgram;
import com.selrenix.rest.gui.windows.RestWindow;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.ClassRule;
import org.junit.Test;

/** An event created in the week is undone and redone from the Bearbeiten menu. */
public class UndoMenuTest {

	@ClassRule
	public static StartedProgram program = new StartedProgram();

	/** The first entry of the submenu, as it reads when the Bearbeiten menu opens. */
	private static JMenuItem entry(RestWindow window, int submenu) throws Exception {
		// Menu index 1 of the bar is Bearbeiten.
		JMenu edit = window.getJMenuBar().getMenu(1);
		onEdt(() -> {
			// Deselecting first makes setSelected(true) a real change, so the menu's selection
			// fires even if it was already selected.
			edit.setSelected(false);
			edit.setSelected(true);
		});
		return ((JMenu) edit.getItem(submenu)).getItem(0);
	}

	@Test(timeout = 60000)
	public void anEventIsUndoneAndRedoneFromTheEditMenu() throws Exception {
		RestWindow window = newWindowWithEvent("Zahnarzt", 1711699200000L);

		JMenuItem undo = entry(window, 0);
		assertEquals("1: Termin aendern: Zahnarzt", undo.getText());
		onEdt(undo::doClick);
		assertTrue(calendar(window).events.isEmpty());

		JMenuItem redo = entry(window, 1);
		assertEquals("1: Termin aendern: Zahnarzt", redo.getText());
		onEdt(redo::doClick);
		assertEquals("Zahnarzt", calendar(window).events.get(0).getTitle());
	}
}
