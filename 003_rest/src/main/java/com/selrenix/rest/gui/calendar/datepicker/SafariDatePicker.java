/*
 * A calendar panel that, through any of its three constructors, gives its four year and month
 * navigation buttons the Safari bookmark button look.
 */
package com.selrenix.rest.gui.calendar.datepicker;

import com.github.lgooddatepicker.components.CalendarPanel;
import com.github.lgooddatepicker.components.DatePicker;
import com.github.lgooddatepicker.components.DatePickerSettings;
import com.selrenix.rest.gui.SafariBookmarkButtonUI;

public class SafariDatePicker extends CalendarPanel {

	public SafariDatePicker() {
		super();
		initButtons();
	}

	public SafariDatePicker(DatePickerSettings settings) {
		super(settings);
		initButtons();
	}

	public SafariDatePicker(DatePicker parentDatePicker) {
		super(parentDatePicker);
		initButtons();
	}
	
	/**
	 * Runs after the superclass constructor has built the buttons, and each button gets a separate
	 * UI instance.
	 */
	private void initButtons() {
		getNextYearButton().setUI(new SafariBookmarkButtonUI());
		getNextMonthButton().setUI(new SafariBookmarkButtonUI());
		getPreviousMonthButton().setUI(new SafariBookmarkButtonUI());
		getPreviousYearButton().setUI(new SafariBookmarkButtonUI());
	}

}
