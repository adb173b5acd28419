/*
 * Builds a SplitButton around a plain JButton, gives it a one-item popup menu, shows it in a frame
 * and clicks only the arrow part; the menu must then be visible.
 */
package com.selrenix.rest.gui.toggle;

import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The arrow of a split button opens the menu handed to it. */
public class SplitButtonTest {

	@Test
	public void arrowOpensThePopupMenu() throws Exception {
		JFrame frame = new JFrame();
		SplitButton button = new SplitButton(new JButton("min"), 5);
		JPopupMenu menu = new JPopupMenu();
		menu.add("file");
		button.setPopupMenu(menu);
		SwingUtilities.invokeAndWait(() -> {
			frame.add(button);
			frame.pack();
			frame.setVisible(true);
			// The click runs inside invokeAndWait, so it has finished before isVisible is checked.
			button.getArrowButton().doClick();
		});
		assertTrue(menu.isVisible());
		frame.dispose();
	}
}
