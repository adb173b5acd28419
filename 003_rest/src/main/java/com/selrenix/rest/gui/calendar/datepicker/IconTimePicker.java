package com.selrenix.rest.gui.calendar.datepicker;

import com.github.lgooddatepicker.components.TimePickerSettings;
import com.github.lgooddatepicker.components.j;
import com.selrenix.rest.icons.Icons;

public class IconTimePicker extends j {

	public IconTimePicker() {
		super();
		
		// The shared time preset is applied before the text and icon are set.
		TimePickerSettings tps = l();
		DateSettingsPresets.configureTime(tps);

		g().setText(" ");
		g().setIcon(Icons.clock);
	}

}
