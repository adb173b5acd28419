// Stand-in for the maker's tool library (not available): the data flavor of calendar data (iCalendar text)
// dragged in. DataTransferable, ExternalTransferable and calendar.CalendarEvent name the same flavor.
package com.selrenix.tools.transfer;

import java.awt.datatransfer.DataFlavor;

public class CalendarDataFlavor {

	public static final DataFlavor FLAVOR = new DataFlavor("text/calendar; class=java.io.InputStream", "Calendar data");
}
