package com.selrenix.rest.gui.datepicker;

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
import java.util.TimeZone;

import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.selrenix.rest.gui.calendar.datepicker.DateFormatField;
import com.selrenix.rest.i18n.Messages;

/**
 * DatePickerField is the main component in date / time picking. Using key board inputs user can
 * switch a date / time unit (e.g. month) and use up and down keys to change their values.
 * Additionally user can input values directly by typing text.
 */
class DatePickerField extends JTextField {

    public static final int DEFAULT_STEP = 1;

    private String datePattern = Messages.get("DatumPickerFormatDatum");
    private String timePattern = Messages.get("DatumPickerFormatZeit");

    private SimpleDateFormat dateFormat = new SimpleDateFormat(this.datePattern);

    /**
     * Looked up by selection offset. A non-null entry marks where that unit's symbol starts.
     */
    private DateFormatField[] units;
    private boolean typing = false;
    private String typedText = "";

    private boolean dateOnly = false;

    private Calendar calendar;
    private final Timer typingTimer;

    {
        this.typingTimer = new Timer(2000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
    }

    private ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

    /**
     * Set while the selection is changed programmatically, so the caret listener does not react.
     */
    private boolean updating = false;

    /**
     * Creates a new picker field with default date and time formats. To change
     * default formats call {@link #setFormat(String, String)}.
     */
    public DatePickerField() {
        super();
        this.initialize();
        this.addListeners();
    }

    private void initialize() {
        // The calendar must exist before setFormat, which renders it through updateText.
        this.calendar = Calendar.getInstance();
        // dateOnly already starts false, so this only clears typing. The combined date and time
        // pattern is applied by setFormat.
        this.setDateOnly(false);
        this.setFormat(this.datePattern, this.timePattern);

        // Drag, drop and paste are turned off so the text changes only through unit-wise editing.
        this.setDragEnabled(false);
        this.setDropTarget(null);
        this.setTransferHandler(null);
        // Disabled so Tab and Shift+Tab reach keyPressed and move between units instead of leaving
        // the field.
        this.setFocusTraversalKeysEnabled(false);

        this.updateFormatter();
    }

    private void addListeners() {
        this.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(final CaretEvent e) {
                if (DatePickerField.this.updating) {
                    return;
                }
                DatePickerField.this.selectUnitAtCaret();
            }
        });

        this.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(final MouseWheelEvent e) {
                int amount;
                if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                    // Rotating away from the user gives negative units and so decreases the value,
                    // like the Up key.
                    amount = Math.round(e.getUnitsToScroll() * DatePickerField.DEFAULT_STEP);
                } else {
                    amount = Math.round(e.getScrollAmount() * e.getWheelRotation());
                }
                DatePickerField.this.adjustValue(amount);
            }
        });

        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    // Escape will cancel editing and reset time without changing field.
                    DatePickerField.this.updateText();
                    // typedText is left as is. The next typed character clears it because typing
                    // is now false.
                    DatePickerField.this.typing = false;
                } else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                    // Backspace will delete the last character in the field
                    String newText = "";
                    if (!DatePickerField.this.typing) {
                        DatePickerField.this.typing = true;
                        DatePickerField.this.typingTimer.start();
                    }
                    // An empty entry stays empty and is shown as blanks until committed.
                    if (!DatePickerField.this.typedText.isEmpty()) {
                        newText = DatePickerField.this.typedText.substring(0,
                                DatePickerField.this.typedText.length() - 1);
                    }
                    DatePickerField.this.typeText(newText);
                    // Consuming keeps the text field's own key bindings from editing the text or
                    // moving the caret.
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter will enter the input
                    DatePickerField.this.commitTyping();
                    // The pending input was committed above while the caret was still on its unit.
                    // Moving first would apply it to the next unit.
                    DatePickerField.this.moveToUnit(true);
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    // Step value by -1
                    DatePickerField.this.commitTyping();
                    DatePickerField.this.adjustValue(-1);
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    // Step value by +1
                    DatePickerField.this.commitTyping();
                    DatePickerField.this.adjustValue(1);
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    // Move right
                    DatePickerField.this.commitTyping();
                    DatePickerField.this.moveToUnit(true);
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                    // Move left
                    DatePickerField.this.commitTyping();
                    DatePickerField.this.moveToUnit(false);
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_TAB && (e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK) {
                    // Shift+Tab will move to the left
                    DatePickerField.this.commitTyping();
                    DatePickerField.this.moveToUnit(false);
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_TAB) {
                    // Tab will move to the right
                    DatePickerField.this.commitTyping();
                    DatePickerField.this.moveToUnit(true);
                    e.consume();
                }
                super.keyPressed(e);
            }

            @Override
            public void keyTyped(final KeyEvent e) {
                String key = "" + e.getKeyChar();
                // \p{Alnum} and \p{Punct} cover ASCII only, so other letters are neither typed
                // into a unit nor consumed.
                if (key.matches(("\\p{Alnum}"))) {
                    // Alphanumeric key was typed
                    DateFormatField unit = DatePickerField.this.getUnitAtCaret();
                    if (unit == null) {
                        // Alphanumeric keys are always consumed, so they never reach the text
                        // directly. Without a selected unit they are dropped.
                        e.consume();
                        return;
                    }
                    if (!DatePickerField.this.typing) {
                        DatePickerField.this.typedText = "";
                    }
                    DatePickerField.this.typeText(DatePickerField.this.typedText + key);
                    e.consume();
                } else if (key.matches("\\p{Punct}") || key.matches(" ")) {
                    // Some punctuation character was typed
                    DatePickerField.this.commitTyping();
                    DatePickerField.this.moveToUnit(true);
                    e.consume();
                }
            }
        });
    }

    /**
     * Adds a listener to date and/or time changes.
     *
     * @param listener listener to add
     */
    public void addChangeListener(final ChangeListener listener) {
        this.changeListeners.add(listener);
    }

    /**
     * Causes re-firing of change event. The source field of the event is this component and it's state is used.
     */
    public void fireStateChanged() {
        // Listeners run synchronously in the order added. A listener added twice is called twice.
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : this.changeListeners) {
            l.stateChanged(event);
        }
    }

    /**
     * Handles text typed for the unit at the caret. Accepts the value once it matches exactly one
     * value of the unit, otherwise shows the partial input or beeps if nothing matches.
     *
     * @param text the typed text
     */
    public void typeText(final String text) {
        String oldTyped = this.typedText;
        this.typedText = text;
        this.typing = true;

        DateFormatField unit = this.getUnitAtCaret();
        boolean isTyped = false;
        Map<String, Integer> names = new HashMap<String, Integer>();

        // Input longer than the symbol drops its first symbol-length characters, so "123" in a
        // "dd" unit becomes "3" and starts a new value.
        if (this.typedText.length() > unit.formatString.length()) {
            // Remove first character, it's not part of a number that can be set now
            this.typedText = this.typedText.substring(unit.formatString.length());
        }

        if (unit.field == Calendar.YEAR) {
            // Year is numeric only; it is complete once enough digits were typed
            if (this.typedText.matches("\\d*")) {
                isTyped = text.length() >= unit.formatString.length();
            } else {
                this.typedText = oldTyped; // rollback
                Toolkit.getDefaultToolkit().beep();
            }
        } else {
            // Any other case is easy and can be done using text matching
            names.putAll(this.getNameValues(this.typedText, unit));
            // A value is accepted only when the prefix matches exactly one name. In a "dd" unit of
            // a 31-day month, "3" matches 3, 30 and 31 and waits. "4" matches only 4 and is set at
            // once. "04" is also set and, being two characters, jumps to the next unit.
            isTyped = names.size() == 1;
        }
        // When nothing matches, the keystroke is undone with a beep and the previous partial text
        // is shown again below.
        if (!isTyped && unit.field != Calendar.YEAR && names.isEmpty()) {
            this.typedText = oldTyped; // rollback
            Toolkit.getDefaultToolkit().beep();
        }

        int val;
        if (isTyped) {
            if (unit.field == Calendar.YEAR) {
                val = Integer.parseInt(this.typedText);
            } else {
                Map.Entry<String, Integer> e = names.entrySet().iterator().next();
                try {
                    val = this.parseValue(unit, e.getKey());
                } catch (ParseException e1) {
                    val = this.calendar.get(unit.field);
                    e1.printStackTrace();
                }
            }
            if (this.calendar.get(unit.field) != val) {
                this.calendar.set(unit.field, val);
                this.fireStateChanged();
            }
            this.updateText();

            // Only input as long as the symbol moves on. A unique shorter match such as "4" for
            // "dd" stays selected and can still be replaced.
            if (this.typedText.length() == unit.formatString.length()) {
                // If number was typed, then jump to next cell
                this.commitTyping();
                this.moveToUnit(true);
            }
            if (this.typing) {
                this.typingTimer.restart(); // Restart timer
            }
        } else {
            this.typing = true;
            if (this.typingTimer.isRunning()) {
                this.typingTimer.restart(); // Restart timer
            } else {
                this.typingTimer.start(); // Start timer
            }
            String textToDisplay = this.typedText;
            while (textToDisplay.length() < unit.formatString.length()) {
                textToDisplay = " " + textToDisplay;
            }

            String oldText = this.getText();
            int selectionStart = this.getSelectionStart();
            int selectionEnd = this.getSelectionEnd();
            // Typed digits are left-padded with spaces to the symbol width, so "3" in a "dd" unit
            // shows as " 3". Keeping the width keeps every later unit at the offset stored in
            // units.
            this.setText(oldText.substring(0, selectionStart) + textToDisplay
                    + oldText.substring(selectionEnd, oldText.length()));
            try {
                this.updating = true;
                // Restores the same range with updating set, so the caret listener does not snap
                // the selection elsewhere while typing.
                this.select(selectionStart, selectionEnd);
            } finally {
                this.updating = false;
            }
        }
    }

    /**
     * Called to finalize change in typed time components.
     */
    public void commitTyping() {
        if (!this.typing) {
            return;
        }
        try {
            // Uses the unit at the caret, so callers must commit before moving the selection to
            // another unit.
            DateFormatField u = this.getUnitAtCaret();
            // Empty or unparsable input throws and is ignored, leaving the value unchanged. The
            // text is still re-rendered, which discards the partial display.
            int value = this.parseValue(u, this.typedText);
            if (value >= this.calendar.getActualMinimum(u.field)
                    && (value <= this.calendar.getActualMaximum(u.field)
                    && this.calendar.get(u.field) != value)) {
                this.calendar.set(u.field, value);
                this.fireStateChanged();
            }
        } catch (ParseException ex) {
        }

        this.updateText();
        this.typing = false;
        this.typedText = "";
        this.typingTimer.stop(); // Stop timer
    }

    /**
     * Sets the date. Nothing happens if the given date equals the current one.
     *
     * @param date  to set
     * @param force if true a change event is fired
     */
    public void setDate(final Date date, final boolean force) {
        // An equal date returns before anything is reset, so no event fires even when force is
        // set.
        if (date.getTime() == this.calendar.getTimeInMillis()) {
            return;
        }
        this.calendar.setTime(date);
        this.typing = false;
        // Without force the calendar changes silently. The text is updated either way.
        if (force) {
            this.fireStateChanged();
        }
        this.updateText();
    }

    /**
     * @return current date, never null
     */
    public Date getDate() {
        return this.calendar.getTime();
    }

    /**
     * Sets either editor is date or date time editor.
     *
     * @param onlyDate true if editor is only date editor
     */
    public void setDateOnly(final boolean onlyDate) {
        this.typing = false;
        if (onlyDate == this.dateOnly) {
            return;
        }
        this.dateOnly = onlyDate;
        if (this.dateOnly) {
            this.dateFormat = new SimpleDateFormat(this.datePattern);
        } else {
            this.dateFormat = new SimpleDateFormat(this.datePattern + " " + this.timePattern);
        }
        this.updateFormatter();
        this.updateText();
    }

    /**
     * @return timezone
     */
    public TimeZone getTimeZone() {
        return this.calendar.getTimeZone();
    }

    /**
     * Allows changing time zone used in printing and changing the time of this editor.
     *
     * @param tz timezone to use
     */
    public void setTimeZone(final TimeZone tz) {
        this.calendar.setTimeZone(tz);
        // Calendar and formatter both get the zone so edited and displayed values agree. The text
        // is not re-rendered here.
        this.dateFormat.setTimeZone(tz);
    }

    /**
     * Parses string and returns the correct value or throws an exception if given value is not valid.
     *
     * @param unit units to parse
     * @param text to parse
     * @return parsed value
     * @throws ParseException if given value is not valid for given calendar field etc.
     */
    public int parseValue(final DateFormatField unit, final String text) throws ParseException {
        // Works on a copy carrying the field's time zone and time, so the field's calendar is
        // never changed here. Actual bounds still follow the current date, e.g. day 31 is rejected
        // in a 30-day month.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(this.calendar.getTimeZone());
        c.setTime(this.calendar.getTime());

        try {
            // Numeric text is range checked first. Non-numeric text falls through to parsing with
            // the unit's own symbol, which is how month and weekday names are read.
            int val = Integer.parseInt(text);
            if (unit.field == Calendar.MONTH) val--; // typed 1-12, Calendar.MONTH 0-11
            // Range check for numeric input
            if (val < c.getActualMinimum(unit.field) || val > c.getActualMaximum(unit.field)) {
                throw new ParseException("Value exceeds ActualMinimum or ActualMaximum.", 0);
            }
        } catch (NumberFormatException e) {
            // Ignore...
        }

        SimpleDateFormat f = new SimpleDateFormat(unit.formatString);
        f.setCalendar(c);
        c.setTime(f.parse(text));
        return c.get(unit.field);
    }

    /**
     * Allows changing standard formats. Note that formats shall only consists of characters listed in
     * SimpleDateFormat.
     *
     * @param newDatePattern date pattern to set
     * @param newTimePattern time pattern to set
     */
    public void setFormat(final String newDatePattern, final String newTimePattern) {
        // Both patterns are checked before any state changes, so a rejected pattern leaves the
        // field as it was.
        if (!this.isValidPattern(newDatePattern)) {
            throw new IllegalArgumentException(
                    "Format not accepted. Not allowed characters. String was: '" + newDatePattern + "'.");
        }
        if (!this.isValidPattern(newTimePattern)) {
            throw new IllegalArgumentException(
                    "Format not accepted. Not allowed characters. String was: '" + newTimePattern + "'.");
        }
        this.typing = false;
        this.datePattern = newDatePattern;
        this.timePattern = newTimePattern;
        this.dateFormat.applyPattern(
                this.dateOnly ? this.datePattern : this.datePattern + " " + this.timePattern);
        this.updateFormatter();
        this.updateText();
    }

    /**
     * @param format Format string to set
     * @return true if contains only unit symbols, punctuation marks or whitespace
     */
    public boolean isValidPattern(String format) {
        for (DateFormatField u : DateFormatField.PATTERNS) {
            // Symbols are removed as regular expressions. Any other letter left over, quoted
            // literals included, makes the pattern invalid.
            format = format.replaceAll(u.formatString, "");
        }
        return format.replaceAll("\\p{Punct}", "").replaceAll("\\p{Space}", "").isEmpty();
    }

    /**
     * Returns unit with given index.
     *
     * @param index index from 0 to format length
     * @return null if index is out of bounds or no unit found, else unit
     */
    public DateFormatField getUnit(final int index) {
        if (index >= 0 && index < this.units.length) {
            return this.units[index];
        }
        return null;
    }

    /**
     * Gets a copy of the current calendar.
     *
     * @return copy of current calendar
     */
    public Calendar getCalendar() {
        // The clone keeps callers from changing the field's calendar without an event.
        return (Calendar) this.calendar.clone();
    }

    /**
     * Adjusts value of current unit.
     *
     * @param amount adjust step
     */
    public void adjustValue(final int amount) {
        DateFormatField unit = this.getUnitAtCaret();
        if (unit == null) {
            return;
        }
        this.typing = false;
        int old;
        // AM/PM toggles whatever the sign or size of amount, even for zero.
        if (unit.field == Calendar.AM_PM) {
            old = this.calendar.get(unit.field) == Calendar.AM ? Calendar.PM : Calendar.AM;
        } else {
            old = this.calendar.get(unit.field);
            if (amount < 0) {
                // Wrapping jumps to the opposite bound rather than carrying the remainder: minute
                // 58 stepped by +5 becomes 0, not 3. The bounds are the field's actual limits in
                // the current month.
                if (old + amount < this.calendar.getActualMinimum(unit.field)) {
                    old = this.calendar.getActualMaximum(unit.field);
                } else {
                    old = old + amount;
                }
            } else {
                if (old + amount > this.calendar.getActualMaximum(unit.field)) {
                    old = this.calendar.getActualMinimum(unit.field);
                } else {
                    old = old + amount;
                }
            }
        }

        if (this.calendar.get(unit.field) != old) {
            this.calendar.set(unit.field, old);
            this.fireStateChanged();
        }
        this.updateText();
    }

    public void moveToUnit(final boolean next) {
        try {
            this.updating = true;
            int start = this.getSelectionStart();
            int end = this.getSelectionEnd();
            // Without a selection there is no unit to move from.
            if (start == end) {
                return;
            }
            if (end > 0) {
                int i = start;
                if (next) {
                    for (i += 1; (i < this.units.length && this.units[i] == null); i++) ;
                } else {
                    // The backward scan stops at index 0 without testing it; the check below
                    // covers that entry. If no unit lies in that direction, the selection stays
                    // unchanged.
                    for (i -= 1; (i > 0 && this.units[i] == null); i--) ;
                }
                if (i >= 0 && i < this.units.length && this.units[i] != null) {
                    this.setSelectionStart(i);
                    this.setSelectionEnd(i + this.units[i].formatString.length());
                }
            }
        } finally {
            this.updating = false;
        }
    }

    /**
     * Selects unit at current caret position.
     */
    public void selectUnitAtCaret() {
        if (this.updating) {
            return;
        }
        try {
            this.updating = true;
            int newStart = this.getSelectionStart();
            int newEnd = this.getSelectionEnd();
            // An exact unit selection is kept as is.
            if (newStart >= 0 && newStart < this.units.length && newEnd > 0 && newEnd < this.units.length
                    && newEnd - newStart > 0 && this.units[newStart] != null
                    && newEnd - newStart == this.units[newStart].formatString.length()) {
                return;
            }
            // A selection starting on a unit is resized to the symbol width.
            if (newStart >= 0 && newStart < this.units.length && this.units[newStart] != null) {
                this.setSelectionEnd(newStart + this.units[newStart].formatString.length());
                return;
            }

            if (newStart >= this.units.length) {
                newStart = this.units.length - 1;
            }

            // Otherwise the nearest unit to the left is chosen, then the nearest to the right.
            while (newStart > 0) {
                newStart--;
                if (this.units[newStart] != null) {
                    this.setSelectionStart(newStart);
                    this.setSelectionEnd(newStart + this.units[newStart].formatString.length());
                    return;
                }
            }

            while (newStart < this.units.length - 1) {
                newStart++;
                if (this.units[newStart] != null) {
                    this.setSelectionStart(newStart);
                    this.setSelectionEnd(newStart + this.units[newStart].formatString.length());
                    return;
                }
            }
        } finally {
            this.updating = false;
        }
    }

    /**
     * Called to update formatter's controlling parameters.
     */
    public void updateFormatter() {
        String format = this.dateFormat.toPattern();
        // Must run after every pattern change and before text or selection updates, since all
        // offset lookups go through units.
        this.units = DateFormatField.parsePattern(format);
    }

    /**
     * Gets unit at current caret position.
     *
     * @return unit at caret position
     */
    public DateFormatField getUnitAtCaret() {
        int newStart = this.getSelectionStart();
        int newEnd = this.getSelectionEnd();
        // A unit is found only when a non-empty selection starts exactly on a unit symbol. A bare
        // caret gives null.
        if (newStart == newEnd || newEnd == 0) {
            return null;
        } else if (newStart >= 0 && newStart < this.units.length) {
            return this.units[newStart];
        }
        return null;
    }

    /**
     * Selects given unit.
     *
     * @param u to select
     */
    public void selectUnit(final DateFormatField u) {
        try {
            this.updating = true;
            if (u == null) {
                // The selection is cleared, and selectUnitAtCaret below then snaps it to the first
                // unit in the text.
                this.select(0, 0);
            } else {
                // Pattern offsets are used as text offsets, which holds only while every unit
                // renders with as many characters as its symbol. The first occurrence of the
                // symbol is chosen.
                int index = this.dateFormat.toPattern().indexOf(u.formatString);
                this.select(index, index + u.formatString.length());
            }
        } finally {
            this.updating = false;
        }
        this.selectUnitAtCaret();
    }

    /**
     * Called to update text.
     */
    public void updateText() {
        DateFormatField u = this.getUnitAtCaret();
        // setText drops the selection, so the unit is read beforehand and reselected afterwards.
        this.setText(this.dateFormat.format(this.calendar.getTime()));
        this.selectUnit(u);
    }

    /**
     * Returns matching names to given key word.
     *
     * @param key   to search
     * @param units of names to search
     * @return matching key->field pairs
     */
    public HashMap<String, Integer> getNameValues(final String key, final DateFormatField units) {
        DateFormatSymbols sym = DateFormatSymbols.getInstance();
        HashMap<String, Integer> names = new HashMap<String, Integer>();

        switch (units.field) {
            case Calendar.MONTH:
                if (units.asText) {
                    String[] values;
                    if (units.shortVersion) {
                        values = sym.getShortMonths();
                    } else {
                        values = sym.getMonths();
                    }
                    for (int i = 0; i < values.length; i++) {
                        names.put(values[i], i);
                    }
                }
                break;
            case Calendar.DAY_OF_WEEK:
                if (units.asText) {
                    String[] values;
                    if (units.shortVersion) {
                        values = sym.getShortWeekdays();
                    } else {
                        values = sym.getWeekdays();
                    }
                    for (int i = 0; i < values.length; i++) {
                        names.put(values[i], i);
                    }
                }
                break;
            case Calendar.AM_PM:
                for (int i = 0; i < sym.getAmPmStrings().length; i++) {
                    names.put(sym.getAmPmStrings()[i], i);
                }
                break;
            case Calendar.YEAR:
                // typeText handles years itself and never calls this for YEAR.
                return null;
            default:
                // Do nothing
        }

        if (names.isEmpty()) {
            // Uses the actual bounds of the current date, so day choices follow the month being
            // edited.
            int min = this.calendar.getActualMinimum(units.field);
            int max = this.calendar.getActualMaximum(units.field);
            for (int i = min; i <= max; i++) {
                // Numbers are added with zero-padded forms up to the symbol width: 5 gives "5" and
                // "05" in a "dd" unit, but only "5" in a "d" unit.
                String val = "" + (units.field == Calendar.MONTH ? i + 1 : i);
                do {
                    names.put(val, i);
                    val = "0" + val;
                } while (val.length() <= units.formatString.length());
            }
        }

        HashMap<String, Integer> results = new HashMap<String, Integer>();
        for (String name : names.keySet()) {
            // Prefix matching ignores case.
            if (name.toLowerCase().startsWith(key.toLowerCase())) {
                results.put(name, names.get(name));
            }
        }
        return results;
    }

}
