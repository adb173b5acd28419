/*
 * Keeps the calendar view's copy flag in step with the user's drop action during a bubble drag. It
 * sets the flag on entry and again whenever the action changes. When the drop ends, it clears both
 * the flag and the dragged bubble, then repaints.
 */
package com.selrenix.rest.gui.dnd3;

import com.selrenix.rest.gui.calendar.interaction.CalendarMonthView;
import com.selrenix.rest.gui.calendar.bubble.EventBubble;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

public class DragFeedbackListener implements DragSourceListener {

	private CalendarMonthView calendarView;

	public DragFeedbackListener(CalendarMonthView cl) {
		this.calendarView = cl;
	}

	public void dragEnter(DragSourceDragEvent e) {
		calendarView.setCopyingDraggedBubble(e.getUserAction() == DnDConstants.ACTION_COPY);

		DragSourceContext ctx = e.getDragSourceContext();
		ctx.setCursor(e.getDragSourceContext().getCursor());
	}

	public void dragOver(DragSourceDragEvent e) {
		DragSourceContext ctx = e.getDragSourceContext();
		ctx.setCursor(e.getDragSourceContext().getCursor());
	}

	public void dropActionChanged(DragSourceDragEvent e) {
		// The repaint lets the view redraw at once when the user switches between copy and move
		// mid-drag.
		calendarView.setCopyingDraggedBubble(DnDConstants.ACTION_COPY == e.getUserAction());
		calendarView.repaint();
		DragSourceContext ctx = e.getDragSourceContext();
		ctx.setCursor(e.getDragSourceContext().getCursor());
	}

	public void dragDropEnd(DragSourceDropEvent e) {
		// dragDropEnd fires whether the drop succeeded, failed or was cancelled, so this reset
		// always runs once the drag finishes.
		calendarView.setCopyingDraggedBubble(false);
		calendarView.setDraggedBubble((EventBubble) null);
		calendarView.repaint();
	}

	public void dragExit(DragSourceEvent e) {
	}
}
