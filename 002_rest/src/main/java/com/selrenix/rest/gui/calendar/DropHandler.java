/*
 * Drag-and-drop rules for a calendar table, which accept any drop target and then check the
 * indices against the panel's layout and background mode. In SEPARATE background mode the first
 * row is offset by one, so both indices are reduced by one before use.
 */
package com.selrenix.rest.gui.calendar;

import com.selrenix.xtable.xtable.XTable;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class DropHandler implements com.selrenix.xtable.xtable.dnd.DropHandler {

    public boolean acceptDropTarget(XTable source, int targetIndex, Point position) {
        return true;
    }

    public boolean isDropAllowed(XTable source, int targetIndex, int eventIndex, Point position) {
        // The code accepts targetIndex 1 when isHorizontal() is true and targetIndex 0 otherwise.
        // For example, in SEPARATE mode an eventIndex of 3 checks that event 2 exists, and an
        // eventIndex of 0 fails the range test.
        CalendarPanel calendarPanel = (CalendarPanel)source;
        // In vertical layout only targetIndex 1 is accepted, and the event index, less one in
        // SEPARATE mode, must point at a non-null event. In horizontal layout only
        // targetIndex 0 is accepted.
        return (calendarPanel.isHorizontal() && targetIndex == 1 && (eventIndex - (calendarPanel.getBackgroundMode() == CalendarPanel.BackgroundMode.SEPARATE?1:0)) >= 0 && calendarPanel.getEventLayout().getEvent(eventIndex - (calendarPanel.getBackgroundMode() == CalendarPanel.BackgroundMode.SEPARATE?1:0)) != null) ||
                (!calendarPanel.isHorizontal() && targetIndex == 0);
    }

    public boolean drop(XTable source, int targetIndex, Point position) {
        CalendarPanel calendarPanel = (CalendarPanel)source;
        // The dragged event is taken from the current selection, not from the position argument.
        int eventIndex = calendarPanel.getSelectedRow();
        if (calendarPanel.getBackgroundMode() == CalendarPanel.BackgroundMode.SEPARATE) {
            --eventIndex;
            --targetIndex;
        }
        // For example, with selected row 4 and target 2 in SEPARATE mode, the call is
        // setOverlayRange(3, 1).
        calendarPanel.setOverlayRange(eventIndex, targetIndex);
        return true;
    }

    /**
     * The only drop target offered is the currently selected row.
     */
    public List<Integer> getDropTargets(XTable source) {
        List<Integer> ret = new ArrayList<>();
        ret.add(source.getSelectedRow());
        return ret;
    }
}
