package com.selrenix.rest.gui.calendar.datepicker;

import com.github.lgooddatepicker.components.DatePickerSettings;
import com.selrenix.rest.gui.SafariBookmarkButtonUI;
import com.selrenix.rest.icons.Icons;

public class IconDatePicker extends com.github.lgooddatepicker.components.f {
	
	
	/**
	 * The only way to get an instance, since the constructors are private. It applies the shared
	 * date preset, then puts SafariBookmarkButtonUI on every calendar panel the picker creates.
	 */
	public static IconDatePicker createDefault() {
		DatePickerSettings dps = new DatePickerSettings();
		DateSettingsPresets.configureDate(dps);
		
		IconDatePicker fdp = new IconDatePicker(dps);
		fdp.setOpaque(false);
				
		//we want an empty textfield and an icon on the button
		fdp.d().setText(" ");
		fdp.d().setIcon(Icons.calendar);
		
		//this is the event when new instance of calendar panel is ready
		fdp.a((com.github.lgooddatepicker.components.c) calendarPanel -> {
			calendarPanel.k().setUI(new SafariBookmarkButtonUI());
			calendarPanel.j().setUI(new SafariBookmarkButtonUI());
			calendarPanel.i().setUI(new SafariBookmarkButtonUI());
			calendarPanel.h().setUI(new SafariBookmarkButtonUI());
		});

		return fdp;
	}
	
	//prevent external instantiation
	private IconDatePicker() {
		super();
	}

	private IconDatePicker(DatePickerSettings settings) {
		super(settings);
	}

	
}
