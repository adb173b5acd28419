package com.selrenix.rest.gui.calendar;

import com.selrenix.rest.gui.IdSelection;

/**
 * this class contains the information what the user selects in the host pane
 * 
 *
 */
public class CalendarSelection extends IdSelection {
	
	/**
	 * the id of the event to show in the inspector or null
	 */
	public String inspectorId;
	
	/**
	 * the id of the calendar to select or null
	 */
	public String calendarId;
	
	/**
	 * default constructor
	 */
	public CalendarSelection () {
	}

	/**
	 * creates a new calender selection
	 * 
	 * @param idToShowInInspector
	 * @param uidToShowInInspector
	 */
	public CalendarSelection(String idToShowInInspector,String uidToShowInInspector) {
		// Only the inspector id is set; calendarId stays null.
		inspectorId = idToShowInInspector;
	}

	/**
	 * creates a new calendar selection
	 * 
	 * @param idOfCalendarToSelect the id of the calendar to select
	 */
	public CalendarSelection(String idOfCalendarToSelect) {
		// Only the calendar id is set; inspectorId stays null.
		calendarId = idOfCalendarToSelect;
	}
	
}
