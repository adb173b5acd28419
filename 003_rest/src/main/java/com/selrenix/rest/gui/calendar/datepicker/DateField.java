package com.selrenix.rest.gui.calendar.datepicker;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.selrenix.rest.i18n.Messages;

/**
 * Text field that edits a Calendar one pattern field at a time. The selection is kept on a single
 * field; typing replaces that field's value, and the arrow keys or the wheel step it.
 */
class DateField extends JTextField {

	public static final int YEAR_FIELD = Calendar.YEAR;

	/**
	 * Format for the date part (without time)
	 */
	private String datePattern = Messages.get("DatumPickerFormatDatum");

	/**
	 * Format for the time part
	 */
	private String timePattern = Messages.get("DatumPickerFormatZeit");

	/**
	 * SimpleDateFormat employed for formatting date and times
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat(datePattern);

	/**
	 * Contributing fields of the custom pattern.
	 */
	private DateFormatField[] fields;

	/**
	 * True while typed characters for the selected field are pending. commitEdit writes them to
	 * the calendar and clears this flag.
	 */
	private boolean editing = false;

	/**
	 * Characters typed so far for the selected field, cut back to the width of the field's pattern
	 * letters.
	 */
	private String editText = "";

	private boolean dateOnly = false;

	private Calendar calendar;

	private final Timer editTimer = new Timer(2000, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
		}
	});

	private ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	public DateField() {
		initialize();
		addListeners();
	}

	private void initialize() {
		calendar = Calendar.getInstance();

		// dateOnly starts false, so this call returns before touching the formatter. The
		// setFormats call below is what applies the combined date and time pattern.
		setDateOnly(false);
		setFormats(datePattern, timePattern);

		// No Drag'n'drop in the textfield
		setDragEnabled(false);
		setDropTarget(null);
		setTransferHandler(null);
		
		//we don't allow TAB as focus traversal key since we need it for selecting between fields
		setFocusTraversalKeysEnabled(false);
		
		updateFields();
	}

	/**
	 * Set while this class moves the selection itself, so the caret listener does not re-run
	 * selectFieldAtCaret on those changes.
	 */
	private boolean ignoreCaret = false;

	private void addListeners() {


		addCaretListener(new CaretListener() {

			public void caretUpdate(CaretEvent e) {
					if (ignoreCaret)
						return;
					selectFieldAtCaret();
			}
		});

		// Mouse wheel makes the field to change
		addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				int changeAmount = 0;

				// Unit scrolling already multiplies the scroll amount by the rotation. A positive
				// rotation increments the field, as the Down key does.
				if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
					changeAmount = Math.round(1 * e.getUnitsToScroll());
				} else {
					changeAmount = Math.round(e.getScrollAmount() * e.getWheelRotation());
				}

				adjustField(changeAmount);
			}
		});

		// Handle key events
		addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// ESCAPE cancels the edit
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					refreshText();
					editing = false;
				}
				// BackSpace: Go to edit mode, remove a character
				else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
					String newEditString = "";

					if (!editing) {
						editing = true;
						editTimer.start();
					}
					// Backspace on empty pending text leaves it empty but still enters edit mode.
					if (!editText.isEmpty())
						newEditString = editText.substring(0, editText.length() - 1);

					setEditingText(newEditString);
					e.consume();
				}
				// ENTER commits and moves to next field
				else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Navigation keys commit pending text first, so it reaches the calendar before
					// the selection or value changes.
					commitEdit();
					moveSelection(true);
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_UP) {
					commitEdit();
					// Up steps the value down and Down steps it up, matching the wheel direction.
					adjustField(-1);
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					commitEdit();
					adjustField(+1);
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
					commitEdit();
					moveSelection(true);
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
					commitEdit();
					moveSelection(false);
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_TAB && (e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK) {
					commitEdit();
					moveSelection(false);
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
					commitEdit();
					moveSelection(true);
					e.consume();
				}
				super.keyPressed(e);
			}

			@Override
			public void keyTyped(KeyEvent e) {
				String enteredCharacter = "" + e.getKeyChar();
				// Regular Character input
				if (enteredCharacter.matches("\\p{Alnum}")) {

					// With no field selected, letters and digits are swallowed.
					DateFormatField cf = getSelectedField();
					if (cf == null) {
						e.consume();
						return;
					}

					// The first character after a commit starts fresh instead of appending to old
					// text.
					if (!editing) {
						editText = "";
					}

					setEditingText(editText + enteredCharacter);
					e.consume();
				} else if (enteredCharacter.matches("\\p{Punct}") || enteredCharacter.matches(" ")) {
					// A punctuation character or a space acts like Enter: it commits and jumps to
					// the next field.
					commitEdit();
					moveSelection(true);
					e.consume();
				}
			}
		});
	}

	public void addChangeListener(ChangeListener li) {
		changeListeners.add(li);
	}

	public void fireChangeEvent() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener l : changeListeners) {
			l.stateChanged(event);
		}
	}

	/**
	 * Update the text during editing in response to a pressed button
	 * 
	 * @param newEditingString
	 */
	public void setEditingText(String newEditingString) {
		// A field must be selected when this is called.
		String oldEditingString = editText;

		editText = newEditingString;

		editing = true;

		DateFormatField cf = getSelectedField();

		HashMap<String, Integer> possibleValues = new HashMap<String, Integer>();

		// Overflow restarts the field with the extra characters. With pattern "dd", the text "123"
		// becomes "3".
		if (editText.length() > cf.formatString.length())
			editText = editText.substring(cf.formatString.length());

		boolean isValueFinishedForField;

		// In case of Year we can't provide a finite ArrayList of
		// possibilties
		if (cf.field == YEAR_FIELD) {
			// Therefore only valid if the number of digits expected is
			// reached
			if (!editText.matches("\\d*")) {
				editText = oldEditingString;
				Toolkit.getDefaultToolkit().beep();
				isValueFinishedForField = false;
			} else
				isValueFinishedForField = newEditingString.length() >= cf.formatString.length();
		} else {
			possibleValues.putAll(getPossibleValues(editText, cf));
			// Finished once exactly one candidate remains. With "dd" in a 31-day month, "4" leaves
			// only "4", while "3" still leaves "3", "30" and "31".
			isValueFinishedForField = possibleValues.size() == 1;
		}

		// When no possible value remains, nothing changes
		if (!isValueFinishedForField && (cf.field != YEAR_FIELD) && possibleValues.isEmpty()) {
			// The rejected character is dropped, and the else branch below redraws the previous
			// text.
			editText = oldEditingString;
			Toolkit.getDefaultToolkit().beep();
		}

		// The value is finished
		if (isValueFinishedForField) {

			int completeValue;

			if (cf.field == YEAR_FIELD) {
				completeValue = Integer.parseInt(editText);
			} else {
				Map.Entry<String, Integer> onlyPossibleValue = possibleValues.entrySet().iterator().next();

				try {
					// The candidate text is parsed back with the field's own pattern to get the
					// calendar value.
					completeValue = parseValue(cf, onlyPossibleValue.getKey());
				} catch (ParseException ex) {
					completeValue = calendar.get(cf.field);
					ex.printStackTrace();
				}
			}

			// Update the calendar
			if (calendar.get(cf.field) != completeValue) {
				calendar.set(cf.field, completeValue);
				fireChangeEvent();
			}

			refreshText();

			// Move on once the field has been typed completely
			if (editText.length() == cf.formatString.length()) {
				commitEdit();
				moveSelection(true);
			}

			// Restart Timeout
			if (editing) {
				editTimer.restart();
			}

		} else {

			editing = true;

			if (editTimer.isRunning())
				editTimer.restart();
			else
				editTimer.start();

			// Text is not yet finished. Pad with leading spaces
			// Otherwise selection would expand.
			String displayString = editText;

			// For "dd", a pending "3" is shown as " 3", so the replaced range keeps its length.
			while (displayString.length() < cf.formatString.length())
				displayString = " " + displayString;

			String oldText = getText();

			// Recreate string
			int selStart = getSelectionStart();
			int selEnd = getSelectionEnd();

			// Only the selected range is replaced. The calendar is not touched until the value is
			// finished or committed.
			String newText = oldText.substring(0, selStart) + displayString + oldText.substring(selEnd, oldText.length());

			// Edit display
			setText(newText);

			try {
				// setText moved the caret, and the flag keeps that from selecting a different
				// field.
				ignoreCaret = true;
				//Restore selection
				select(selStart, selEnd);
			} finally {
				ignoreCaret = false;
			}

		}
	}

	/**
	 * Saves the text being edited to the internal calendar representation
	 */
	public void commitEdit() {

		if (!editing)
			return;

		try {
			DateFormatField cf = getSelectedField();
			// Out-of-range or unparsable text leaves the calendar as it was. Either way, the text
			// is redrawn from the calendar.
			int value = parseValue(cf, editText);

			// Check for valid year and actualMaximum to accept
			if (value >= calendar.getActualMinimum(cf.field) && value <= calendar.getActualMaximum(cf.field)) {
				if (calendar.get(cf.field) != value) {
					calendar.set(cf.field, value);
					fireChangeEvent();
				}
			}
		} catch (ParseException e) {
			// Incorrect Date entered.
			// Field will be reset.
		}
		refreshText();

		editing = false;
		editText = "";
		editTimer.stop();
	}

	public void setDate(final Date argDate, boolean fireEvent) {

		// For the same instant nothing happens: no event fires, the text is not refreshed, and a
		// pending edit stays open.
		if (argDate.getTime() == calendar.getTimeInMillis())
			return;

		calendar.setTime(argDate);
		editing = false;

		if (fireEvent)
			fireChangeEvent();

		refreshText();
	}

	public Date getDate() {
		return calendar.getTime();
	}

	/**
	 * Switch format of the input from date only (likes birthdays) to date/time (like a event date)
	 * 
	 * @param entireDay
	 */
	public void setDateOnly(boolean entireDay) {
		editing = false;

		if (entireDay == dateOnly)
			return;

		dateOnly = entireDay;

		if (dateOnly)
			formatter = new SimpleDateFormat(datePattern);
		else
			formatter = new SimpleDateFormat(datePattern + " " + timePattern);

		updateFields();
		refreshText();
	}

	public TimeZone getTimeZone() {
		return calendar.getTimeZone();
	}

	public void setTimeZone(TimeZone argTimeZone) {
		// The calendar and the formatter must share the zone, or the text would show fields in a
		// different zone from the ones being edited.
		calendar.setTimeZone(argTimeZone);
		formatter.setTimeZone(argTimeZone);
	}

	/**
	 * Returns the value of the field parsed from string, checked against the actual range of the
	 * current date. In a 30-day month, day 30 passes and 31 does not.
	 */
	public int parseValue(DateFormatField calendarField, String string) throws ParseException {
		// A working copy of the edited calendar, so parsing never alters it and the ranges follow
		// its month.
		Calendar c2 = Calendar.getInstance();
		c2.setTimeZone(calendar.getTimeZone());
		c2.setTime(calendar.getTime());

		try {
			// Numeric input is range-checked here. Non-numeric text, such as a month name, goes
			// straight to SimpleDateFormat.
			int intValue = Integer.parseInt(string);
			if (calendarField.field == Calendar.MONTH) intValue--; // typed 1-12, Calendar.MONTH 0-11
			if ((intValue < c2.getActualMinimum(calendarField.field)) || (intValue > c2.getActualMaximum(calendarField.field))) {
				throw new ParseException("Value exceeds ActualMinimum or ActualMaximum.", 0);
			}
		} catch (NumberFormatException e) {
		}

		// Only the requested field is read back from the parse result.
		SimpleDateFormat sdf = new SimpleDateFormat(calendarField.formatString);

		sdf.setCalendar(c2);

		c2.setTime(sdf.parse(string));
		return c2.get(calendarField.field);
	}

	/**
	 * Set the date and time formats for the textfield. Syntax see SimpleDateFormat
	 * 
	 * @param argDateFormat
	 * @param argTimeFormat
	 */
	public void setFormats(String argDateFormat, String argTimeFormat) {

		if (!isValidFormat(argDateFormat))
			throw new IllegalArgumentException("Format not accepted. Not allowed characters." + " String was: '" + argDateFormat + "'.");

		if (!isValidFormat(argTimeFormat))
			throw new IllegalArgumentException("Format not accepted. Not allowed characters." + " String was: '" + argTimeFormat + "'.");

		editing = false;

		datePattern = argDateFormat;
		timePattern = argTimeFormat;

		formatter.applyPattern(dateOnly ? datePattern : datePattern + " " + timePattern);

		updateFields();

		refreshText();
	}

	/**
	 * Make sure that only Letters, and Wildcards are allowed.
	 * 
	 * @param simpleDateFormatString
	 * @return true - when No invalid characters occur in the simpleDateformatString
	 */
	public boolean isValidFormat(String simpleDateFormatString) {

		// build regular expression by removing simpleDateformat patterns
		for (DateFormatField f : DateFormatField.PATTERNS) {
			// Each known pattern string is used as a regular expression and removed wherever it
			// occurs.
			simpleDateFormatString = simpleDateFormatString.replaceAll(f.formatString, "");
		}

		// replace all Wildcards
		simpleDateFormatString = simpleDateFormatString.replaceAll("\\p{Punct}", "");

		// replace whitespaces
		simpleDateFormatString = simpleDateFormatString.replaceAll("\\p{Space}", "");

		// What remains is unknown
		return simpleDateFormatString.isEmpty();
	}

	/**
	 * @param pos
	 * @return the field at the given text position, or null
	 */
	public DateFormatField getFieldAt(int pos) {

		if (pos < 0 || pos >= fields.length)
			return null;

		return fields[pos];
	}

	/**
	 * @return A clone of the calendar currently represented
	 */
	public Calendar getCalendar() {
		return (Calendar) calendar.clone();
	}

	/**
	 * Adjust the selected subfield of the date by a given amount
	 * 
	 * @param amount
	 */
	public void adjustField(int amount) {
		DateFormatField cf = getSelectedField();

		int newValue = -1;

		if (cf != null) {
			editing = false;

			// THE only text field, we "toggle"
			if (cf.field == Calendar.AM_PM) {
				if (calendar.get(cf.field) == Calendar.AM) {
					newValue = Calendar.PM;
				} else {
					newValue = Calendar.AM;
				}
			} else {
				int currentValue = calendar.get(cf.field);

				// Bounds are the calendar's actual minimum and maximum for the current month.
				// Wrapping jumps to the other end instead of taking a remainder: hour of
				// day 22 plus 5 gives 0, not 3.
				if (amount < 0) {
					// Decrement
					if (currentValue + amount < calendar.getActualMinimum(cf.field)) {
						newValue = calendar.getActualMaximum(cf.field);
					} else {
						newValue = currentValue + amount;
					}
				} else {
					// increment
					if (currentValue + amount > calendar.getActualMaximum(cf.field)) {
						newValue = calendar.getActualMinimum(cf.field);
					} else {
						newValue = currentValue + amount;
					}
				}
			}

			// If has been changed, fire
			if (calendar.get(cf.field) != newValue) {
				calendar.set(cf.field, newValue);
				fireChangeEvent();
			}
			refreshText();
		}
	}

	/**
	 * Convenience method to select the field left or right of the caret
	 * 
	 * @param toRight
	 */
	public void moveSelection(boolean toRight) {

		try {
			ignoreCaret = true;
			int startSel = getSelectionStart();
			int endSel = getSelectionEnd();

			// Selection possible
			if (startSel == endSel || endSel <= 0)
				return;

			int newPos;

			// The search starts one position past the selection start and skips null entries.
			if (toRight) {
				newPos = startSel + 1;

				while ((newPos < fields.length) && (fields[newPos] == null)) {
					newPos++;
				}
			} else {
				newPos = startSel - 1;
				// The leftward search stops at 0, and fields[0] is checked below.
				while ((newPos > 0) && (fields[newPos] == null)) {
					newPos--;
				}
			}

			if ((newPos < 0) || (newPos >= fields.length) || (fields[newPos] == null))
				return;

			setSelectionStart(newPos);
			setSelectionEnd(newPos + fields[newPos].formatString.length());

		} finally {
			ignoreCaret = false;
		}
	}

	/**
	 * Expands the selection to the whole field at the caret, or to the nearest field.
	 */
	public void selectFieldAtCaret() {
		
		if (ignoreCaret)
			return;

		try {
			ignoreCaret = true;

			//Query current selection (if any)
			int startSel = getSelectionStart();
			int endSel = getSelectionEnd();
			
			//Selection was made
			if (startSel >= 0 && startSel < fields.length && endSel > 0 && endSel < fields.length && ((endSel - startSel) > 0)  ) {
					
				if ( (fields[startSel] != null) && ( (endSel - startSel) == fields[startSel].formatString.length()) ){
					//Selection matches field still. Don't change! 
					return;
				}
			}

			//No valid selection was there. Adjust
			if (startSel >= 0 && startSel < fields.length && (fields[startSel] != null)) {
				//Selection is nonEmptyField. Select it.
				setSelectionEnd(startSel + fields[startSel].formatString.length());
				
			} else {

				// A caret at the end of the text is clamped to the last index before searching
				// backwards.
				if (startSel >= fields.length) {
					startSel = fields.length - 1;
				}

				//There is none.
				//Then select PREVIOUS nonEmpty
				while (startSel > 0) {
					startSel--;
					
					if ((fields[startSel] != null)) {
						//Previous non null field found
						//Select it
						setSelectionStart(startSel);
						setSelectionEnd(startSel + fields[startSel].formatString.length());
						return;
					}
				}
				//We didn't find a previous field.
				//Find next one.
				while (startSel < (fields.length - 1)) {
					
					startSel++;
					
					if ((fields[startSel] != null)) {
						//we finally found a field.
						setSelectionStart(startSel);
						setSelectionEnd(startSel + fields[startSel].formatString.length());
						
						break;
					}
				}
				
			}
		} finally {
			ignoreCaret = false;
		}
	}

	/**
	 * Fetch layout of decoded format
	 */
	public void updateFields() {
		// fields is indexed by text position, and null entries are skipped when moving between
		// fields. It must be rebuilt whenever the formatter's pattern changes.
		fields = DateFormatField.parsePattern(formatter.toPattern());
	}

	/**
	 * Obtain current selected field.
	 * 
	 * @return null when empty field is selected
	 */
	public DateFormatField getSelectedField() {
		int start = getSelectionStart();
		int end = getSelectionEnd();

		// No field is selected
		if (start == end || end == 0) {
			return null;
		}
		// The field is looked up at the selection start only.
		if (start >= 0 && start < fields.length)
			return fields[start];
		else
			return null;
	}

	/**
	 * Selects the text of the given field.
	 * 
	 * @param cf
	 */
	public void selectField(DateFormatField cf) {

		try {
			ignoreCaret = true;
			
			if (cf == null)
				//By chance cf is an empty field
				//Select anything!
				select(0,0);
			else {
				// Select accordingly
				int start = formatter.toPattern().indexOf(cf.formatString);
	
				select(start, start + cf.formatString.length());
			}			
		} finally {
			ignoreCaret = false;
		}
		
		selectFieldAtCaret();
	}

	/**
	 * Regenerate text of this textfield.
	 */
	public void refreshText() {

		// Preserve Selection
		DateFormatField currentCalendarField = getSelectedField();

		// Set text to current Calendar
		String formattedString = formatter.format(calendar.getTime());

		// overwrite text.
		setText(formattedString);

		// Select old Field again
		selectField(currentCalendarField);
	}

	/**
	 * Query possible values for a specific field or set of fields
	 * 
	 * @param stringEnteredSoFar
	 * @param cf
	 * @return
	 */
	public HashMap<String, Integer> getPossibleValues(String stringEnteredSoFar, DateFormatField cf) {

		DateFormatSymbols symbols = DateFormatSymbols.getInstance();

		String[] strings;
		HashMap<String, Integer> allPossibilites = new HashMap<String, Integer>();

		switch (cf.field) {

		// 1 is Calendar.YEAR. Years have no finite list, so this returns null and callers must not
		// pass a year field.
		case Calendar.YEAR:
			// Suppress year field
			return null;

		case Calendar.MONTH:
			// if month is represented as text, add names
			if (cf.asText) {
				// Long or short text version?
				if (cf.shortVersion)
					strings = symbols.getShortMonths();
				else
					strings = symbols.getMonths();

				for (int i = 0; i < strings.length; i++) {
					// Index i is the Calendar month constant, with 0 for January. The array's
					// thirteenth entry is empty.
					allPossibilites.put(strings[i], i);
				}
			}

			break;

		case Calendar.DAY_OF_WEEK:

			if (cf.asText) {
				// Long or short text version?
				if (cf.shortVersion)
					strings = symbols.getShortWeekdays();
				else
					strings = symbols.getWeekdays();

				for (int i = 0; i < strings.length; i++) {
					// Index i is the Calendar weekday constant, with 1 for Sunday. Entry 0 is
					// empty.
					allPossibilites.put(strings[i], i);
				}
			}
			break;

		case Calendar.AM_PM:
			strings = symbols.getAmPmStrings();

			for (int i = 0; i < strings.length; i++) {
				// Indexes 0 and 1 equal Calendar.AM and Calendar.PM.
				allPossibilites.put(strings[i], i);
			}
			break;
		}

		// Finally. All possible values
		if (allPossibilites.isEmpty()) {
			// Numeric fields list every value in the actual range of the current month.
			int min = calendar.getActualMinimum(cf.field);
			int max = calendar.getActualMaximum(cf.field);

			for (int i = min; i <= max; i++) {

				String s = "" + (cf.field == Calendar.MONTH ? i + 1 : i);

				for (;;) {
					allPossibilites.put(s, i);

					// Adds leading-zero forms up to the pattern width. For "dd", 5 gives "5" and
					// "05"; for "d", it gives only "5".
					s = "0" + s;
					if (s.length() > cf.formatString.length())
						break;
				}
			}
		}
		// Keep only the values starting with the text entered so far (case-insensitive)
		HashMap<String, Integer> remainingPossibilites = new HashMap<String, Integer>();

		Set<String> keys = allPossibilites.keySet();

		for (String possibility : keys) {
			if (possibility.toLowerCase().startsWith(stringEnteredSoFar.toLowerCase())) {
				remainingPossibilites.put(possibility, allPossibilites.get(possibility));
			}
		}

		return remainingPossibilites;
	}
}
