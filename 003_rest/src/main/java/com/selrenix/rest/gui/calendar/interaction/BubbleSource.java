/*
 * Gives access to a document and to the selected and target calendars.
 */
package com.selrenix.rest.gui.calendar.interaction;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.serialization.data.Document;

public interface BubbleSource {
    Document getDocument();
    CalendarSource getSelectedCalendar();
    CalendarSource getTargetCalendar();
}
