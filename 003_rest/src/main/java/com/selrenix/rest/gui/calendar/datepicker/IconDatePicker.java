package com.selrenix.rest.gui.calendar.datepicker;

import com.github.lgooddatepicker.components.ComponentListener;
import com.github.lgooddatepicker.components.DatePicker;
import com.github.lgooddatepicker.components.DatePickerSettings;
import com.selrenix.rest.gui.SafariBookmarkButtonUI;
import com.selrenix.rest.icons.Icons;

import javax.swing.JButton;

public class IconDatePicker extends DatePicker {
	
	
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
		fdp.getComponentToggleCalendarButton().setText(" ");
		fdp.getComponentToggleCalendarButton().setIcon(Icons.calendar);
		
		//this is the event when new instance of calendar panel is ready: it comes once for each of
		//its four navigation buttons
		fdp.addComponentListener((ComponentListener) navigationButtonEvent -> {
			((JButton) navigationButtonEvent.getComponent()).setUI(new SafariBookmarkButtonUI());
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
