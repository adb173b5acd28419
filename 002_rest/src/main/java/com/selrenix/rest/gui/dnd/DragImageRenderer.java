/*
 * Callbacks arrive from AWT as enter, then repeated over or action-change events, then drop end.
 * Only enter and an action change write the view's flag, and only the drop end resets it and the
 * selection, so leaving a target keeps the last flag until the drag ends. Each cursor call sets
 * the cursor the context already holds.
 */
package com.selrenix.rest.gui.dnd;

import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.gui.calendar.mouse.CalendarView;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

/**
 * Follows a drag that DragImageListener started on a CalendarView: the view's copy flag tracks the
 * user's drop action, and the dragged cell is cleared when the drag ends.
 */
public class DragImageRenderer implements DragSourceListener {

    private CalendarView calendarView;

    public DragImageRenderer(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
        // The flag is true only for exactly ACTION_COPY; a move, a link or no action gives false.
        calendarView.setDragging(dsde.getUserAction() == DnDConstants.ACTION_COPY);
        dsde.getDragSourceContext().setCursor(dsde.getDragSourceContext().getCursor());
    }

    @Override
    public void dragOver(DragSourceDragEvent dsde) {
        dsde.getDragSourceContext().setCursor(dsde.getDragSourceContext().getCursor());
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
        calendarView.setDragging(dsde.getUserAction() == DnDConstants.ACTION_COPY);
        // Unlike enter, a change in mid-drag repaints at once, so the view shows the new flag
        // without waiting for more movement.
        calendarView.repaint();
        dsde.getDragSourceContext().setCursor(dsde.getDragSourceContext().getCursor());
    }

    @Override
    public void dragExit(DragSourceEvent dse) {
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
        calendarView.setDragging(false);
        // The cast picks the CalendarEventCell overload of setSelected for the null.
        calendarView.setSelected((CalendarEventCell) null);
        calendarView.repaint();
    }
}
