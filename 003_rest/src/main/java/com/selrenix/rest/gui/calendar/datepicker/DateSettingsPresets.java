package com.selrenix.rest.gui.calendar.datepicker;

import com.github.lgooddatepicker.components.DatePickerSettings;
import com.github.lgooddatepicker.components.TimePickerSettings;
import com.selrenix.rest.i18n.Messages;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;

/**
 * Both presets read the same message keys that DateField uses for its date and time patterns.
 */
public class DateSettingsPresets extends DatePickerSettings {
	
	public static void configureTime(TimePickerSettings tps) {
		tps.a(false);
		// The same time pattern key is passed to both calls.
		tps.a(Messages.get("DatumPickerFormatZeit"));
		tps.b(Messages.get("DatumPickerFormatZeit"));
	}

	public static void configureDate(DatePickerSettings dps) {
		dps.a(false);
		dps.b(false);
		dps.b(Messages.get("DatumPickerFormatDatum"));
		
		dps.l(false);
		dps.b(null, false);

		ArrayList<com.github.lgooddatepicker.b.a> borderProperties = new ArrayList<com.github.lgooddatepicker.b.a>();
		borderProperties.add(new com.github.lgooddatepicker.b.a(new Point(1, 1),
				new Point(5, 5),
				Color.WHITE,
				0));

		dps.a(borderProperties);
		dps.a(DateArea.BackgroundOverallCalendarPanel, Color.white);
		dps.a(DateArea.CalendarBackgroundVetoedDates, Color.white);
		dps.c(false);
		dps.d(false);
		dps.a(DateArea.BackgroundMonthAndYearMenuButtons, Color.white);
	}

}
