package com.selrenix.rest.gui.calendar.datepicker;

import static com.selrenix.rest.StartedProgram.press;
import static com.selrenix.rest.StartedProgram.type;
import static org.junit.Assert.assertEquals;

import com.selrenix.rest.i18n.Messages;

import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DatePickerTest {

	/** The field DatePicker.main shows reads the program's patterns; the arrow keys step the part at the caret, a typed month 1-12 sets it. */
	@Test
	public void theFieldShowsDateAndTimeAndTheArrowKeysStepTheMonth() throws Exception {
		Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
		Messages.loadBundles();
		String[] texts = new String[3];
		int[] changes = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			DatePicker picker = new DatePicker();
			picker.addChangeListener(e -> changes[0]++);
			picker.setDate(new GregorianCalendar(2024, Calendar.MARCH, 29, 9, 30).getTime(), false);
			JTextField field = picker.getField();
			texts[0] = field.getText();
			field.setCaretPosition(0);
			press(field, KeyEvent.VK_RIGHT);
			press(field, KeyEvent.VK_DOWN);
			texts[1] = field.getText();
			type(field, '1');
			type(field, '2');
			texts[2] = field.getText();
		});
		assertEquals("29.03.2024 09:30", texts[0]);
		assertEquals("29.04.2024 09:30", texts[1]);
		assertEquals("29.12.2024 09:30", texts[2]);
		assertEquals(2, changes[0]);
	}

	/** Stepping the day past the end of a 30-day month wraps to its first day; the month stays. */
	@Test
	public void steppingTheDayWrapsWithinItsMonth() throws Exception {
		Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
		Messages.loadBundles();
		String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			DatePicker picker = new DatePicker();
			picker.setDate(new GregorianCalendar(2024, Calendar.APRIL, 30, 9, 30).getTime(), false);
			JTextField field = picker.getField();
			field.setCaretPosition(0);
			press(field, KeyEvent.VK_DOWN);
			text[0] = field.getText();
		});
		assertEquals("01.04.2024 09:30", text[0]);
	}
}
