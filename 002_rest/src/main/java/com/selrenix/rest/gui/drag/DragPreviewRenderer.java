/*
 * Callbacks come as enter, then repeated over or action-change events, then drop end. Only enter
 * and an action change write the grid's dirty flag, and only the drop end resets it and the event
 * cell, so leaving a target keeps the last flag. Cursor calls reapply the current cursor.
 */
package com.selrenix.rest.gui.drag;

import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.gui.calendar2.CalendarGrid;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

/**
 * Follows a drag that DragImageListener started on a CalendarGrid: the grid's copy flag tracks the
 * user's drop action, and the dragged cell is cleared when the drag ends.
 */
public class DragPreviewRenderer implements DragSourceListener {

	private CalendarGrid calendarGrid;

	public DragPreviewRenderer(CalendarGrid calendarGrid) {
		this.calendarGrid = calendarGrid;
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
		// True only for exactly ACTION_COPY; move or link gives false.
		calendarGrid.setDirty(dsde.getUserAction() == DnDConstants.ACTION_COPY);
		dsde.getDragSourceContext().setCursor(dsde.getDragSourceContext().getCursor());
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
		dsde.getDragSourceContext().setCursor(dsde.getDragSourceContext().getCursor());
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
		calendarGrid.setDirty(dsde.getUserAction() == DnDConstants.ACTION_COPY);
		// Repaints straight away so the grid reflects the switched flag mid-drag.
		calendarGrid.repaint();
		dsde.getDragSourceContext().setCursor(dsde.getDragSourceContext().getCursor());
	}

	@Override
	public void dragExit(DragSourceEvent dse) {
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
		calendarGrid.setDirty(false);
		// The cast selects the CalendarEventCell overload of setEventCell for the null.
		calendarGrid.setEventCell((CalendarEventCell) null);
		calendarGrid.repaint();
	}
}
