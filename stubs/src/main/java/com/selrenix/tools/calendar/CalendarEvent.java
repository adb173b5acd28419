// Stand-in for the maker's tool library (not available): the flavor of transfer.CalendarDataFlavor under part 002's name.
package com.selrenix.tools.calendar;

import java.awt.datatransfer.DataFlavor;

import com.selrenix.tools.transfer.CalendarDataFlavor;

public class CalendarEvent {

	public static final DataFlavor CALENDAR_FLAVOR = CalendarDataFlavor.FLAVOR;
}
