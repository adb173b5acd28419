/*
 * A time picker that applies the shared time presets to its own settings and shows a clock icon on
 * its toggle button.
 */
package com.selrenix.rest.gui.calendar.datepicker;

import com.github.lgooddatepicker.components.TimePickerSettings;
import com.github.lgooddatepicker.components.TimePicker;
import com.selrenix.rest.icons.Icons;

public class IconTimePicker extends TimePicker {

	public IconTimePicker() {
		super();
		
		TimePickerSettings tps = getSettings();
		DateSettingsPresets.configureTime(tps);

		// A single space rather than empty text, so the icon stands alone.
		getComponentToggleTimeMenuButton().setText(" ");
		getComponentToggleTimeMenuButton().setIcon(Icons.clock);
	}

}
