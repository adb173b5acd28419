package com.selrenix.rest.gui.calendar.datepicker;

import com.github.lgooddatepicker.components.DatePickerSettings;
import com.selrenix.rest.gui.SafariBookmarkButtonUI;

public class SafariDatePicker extends com.github.lgooddatepicker.components.a {

	public SafariDatePicker() {
		super();
		initButtons();
	}

	public SafariDatePicker(DatePickerSettings settings) {
		super(settings);
		initButtons();
	}

	public SafariDatePicker(com.github.lgooddatepicker.components.f parentDatePicker) {
		super(parentDatePicker);
		initButtons();
	}
	
	/**
	 * Every constructor calls this after the superclass has built its components, giving four of
	 * them SafariBookmarkButtonUI.
	 */
	private void initButtons() {
		k().setUI(new SafariBookmarkButtonUI());
		j().setUI(new SafariBookmarkButtonUI());
		i().setUI(new SafariBookmarkButtonUI());
		h().setUI(new SafariBookmarkButtonUI());
	}

}
