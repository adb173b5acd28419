/*
 * Sets a DatePickerPanel to a fixed instant in an explicit Europe/Berlin zone and checks the
 * field's text format, then how the caret position picks the unit that the arrow keys and typed
 * digits change.
 */
package com.selrenix.rest.gui.datepicker;

import static com.selrenix.rest.StartedProgram.press;
import static com.selrenix.rest.StartedProgram.type;
import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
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
			// clear() resets every field before set(), so seconds and milliseconds are zero and
			// the shown minute is exact.
			date.clear();
			date.set(2024, Calendar.MARCH, 29, 9, 30);
			panel.setDate(date.getTime(), false);
			JTextField field = panel.getField();
			assertEquals("29.03.2024 09:30", field.getText());

			field.setCaretPosition(0);
			// At caret 0 the day is changed: VK_DOWN takes 29 to 30. After VK_RIGHT, VK_DOWN takes
			// the month from 03 to 04, and typing 1 then 2 sets it to 12.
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
}
