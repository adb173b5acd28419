package com.selrenix.rest.gui.datepicker;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.selrenix.rest.i18n.Messages;

public class DatePickerPanelTest {

	@Test
	public void showsTheDateAndStepsTheUnitAtTheCaretWithTheArrowKeys() throws Exception {
		Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
		Messages.loadBundles();
		SwingUtilities.invokeAndWait(() -> {
			DatePickerPanel panel = new DatePickerPanel();
			TimeZone zone = TimeZone.getTimeZone("Europe/Berlin");
			panel.setTimeZone(zone);
			Calendar date = new GregorianCalendar(zone);
			date.clear();
			date.set(2024, Calendar.MARCH, 29, 9, 30);
			panel.setDate(date.getTime(), false);
			JTextField field = panel.getField();
			assertEquals("29.03.2024 09:30", field.getText());

			field.setCaretPosition(0);
			press(field, KeyEvent.VK_DOWN);
			assertEquals("30.03.2024 09:30", field.getText());
			press(field, KeyEvent.VK_RIGHT);
			press(field, KeyEvent.VK_DOWN);
			assertEquals("30.04.2024 09:30", field.getText());
			type(field, '1');
			type(field, '2');
			assertEquals("30.12.2024 09:30", field.getText());
		});
	}

	private static void type(JTextField field, char key) {
		KeyEvent event = new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key);
		for (KeyListener listener : field.getKeyListeners()) {
			listener.keyTyped(event);
		}
	}

	private static void press(JTextField field, int key) {
		KeyEvent event = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener listener : field.getKeyListeners()) {
			listener.keyPressed(event);
		}
	}
}
