/*
 * Checks that a HoverButton whose action disables it is not left drawn as pressed. A press and a
 * release are dispatched on the Swing thread, the action disables the button, the button is
 * enabled again, and the pressed flag must then be false.
 */
package com.selrenix.rest.gui.buttons;

import static org.junit.Assert.assertFalse;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The hover and press flags a HoverButton paints from. */
public class HoverButtonTest {

	/**
	 * Sends a left-button event with click count 1 at (5, 5) directly to the button, so no window
	 * is needed.
	 */
	private static void mouse(HoverButton button, int id) {
		button.dispatchEvent(new MouseEvent(button, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1,
				false, MouseEvent.BUTTON1));
	}

	@Test
	public void aButtonWhoseActionDisablesItIsNotDrawnPressedOnceEnabledAgain() throws Exception {
		// An anonymous class can only use effectively final locals, so the array lets the action
		// reach the button it is attached to.
		HoverButton[] button = new HoverButton[1];
		SwingUtilities.invokeAndWait(() -> {
			button[0] = new HoverButton(new AbstractAction("Senden") {
				@Override
				public void actionPerformed(ActionEvent e) {
					button[0].setEnabled(false);
				}
			});
			button[0].setSize(80, 20);
			mouse(button[0], MouseEvent.MOUSE_PRESSED);
			mouse(button[0], MouseEvent.MOUSE_RELEASED);
			button[0].setEnabled(true);
		});
		assertFalse(button[0].pressed);
	}
}
