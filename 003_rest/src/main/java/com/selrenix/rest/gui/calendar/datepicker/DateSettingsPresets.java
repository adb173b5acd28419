/*
 * Static helpers that push shared presets into picker settings objects passed in by the caller.
 * configureTime forbids empty times and uses the localized time pattern from Messages for both the
 * shown time and the menu entries. configureDate forbids empty dates and keyboard editing, uses
 * the localized date pattern, hides the previous-year button, turns off the month and year menus
 * and paints several calendar areas white.
 */
package com.selrenix.rest.gui.calendar.datepicker;

import com.github.lgooddatepicker.components.DatePickerSettings;
import com.github.lgooddatepicker.components.TimePickerSettings;
import com.github.lgooddatepicker.optionalusertools.CalendarBorderProperties;
import com.selrenix.rest.i18n.Messages;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;

public class DateSettingsPresets extends DatePickerSettings {
	
	public static void configureTime(TimePickerSettings tps) {
		tps.setAllowEmptyTimes(false);
		tps.setFormatForDisplayTime(Messages.get("DatumPickerFormatZeit"));
		tps.setFormatForMenuTimes(Messages.get("DatumPickerFormatZeit"));
	}

	public static void configureDate(DatePickerSettings dps) {
		dps.setAllowEmptyDates(false);
		dps.setAllowKeyboardEditing(false);
		dps.setFormatForDatesCommonEra(Messages.get("DatumPickerFormatDatum"));
		
		dps.setVisiblePreviousYearButton(false);
		dps.setColorBackgroundWeekdayLabels(null, false);

		ArrayList<CalendarBorderProperties> borderProperties = new ArrayList<CalendarBorderProperties>();
		// One border entry from point (1,1) to (5,5) in white with thickness 0; the whole list is
		// handed to the settings below.
		borderProperties.add(new CalendarBorderProperties(new Point(1, 1),
				new Point(5, 5),
				Color.WHITE,
				0));

		dps.setBorderPropertiesList(borderProperties);
		dps.setColor(DateArea.BackgroundOverallCalendarPanel, Color.white);
		dps.setColor(DateArea.CalendarBackgroundVetoedDates, Color.white);
		dps.setEnableMonthMenu(false);
		dps.setEnableYearMenu(false);
		dps.setColor(DateArea.BackgroundMonthAndYearMenuLabels, Color.white);
	}

}
