/*
 * Tracks a bubble drag started by BubbleDragSource on the month view. The view's copying flag
 * follows whether the user's current action is a copy, and when the drag ends, successful or not,
 * the flag and the dragged bubble are both cleared.
 */
package com.selrenix.rest.gui.calendar.dragdrop;

import com.selrenix.rest.gui.calendar.bubble.EventBubble;
import com.selrenix.rest.gui.calendar.interaction.CalendarMonthView;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

public class BubbleDragSourceListener implements DragSourceListener {
    private CalendarMonthView stripe;

    public BubbleDragSourceListener(CalendarMonthView argCalTable) {
        stripe = argCalTable;
    }

    public void dragEnter(DragSourceDragEvent dsde) {
        // Copy mode is on only when the user action is exactly ACTION_COPY; a move or default drag
        // leaves it false.
        stripe.setCopyingDraggedBubble(dsde.getUserAction() == DnDConstants.ACTION_COPY);
        dsde.getDragSourceContext().setCursor(dsde.getDragSourceContext().getCursor());
    }

    public void dragOver(DragSourceDragEvent dsde) {
        dsde.getDragSourceContext().setCursor(dsde.getDragSourceContext().getCursor());
    }

    public void dropActionChanged(DragSourceDragEvent dsde) {
        stripe.setCopyingDraggedBubble(dsde.getUserAction() == DnDConstants.ACTION_COPY);
        // Repaint so a switch between copy and move shows at once.
        stripe.repaint();
        dsde.getDragSourceContext().setCursor(dsde.getDragSourceContext().getCursor());
    }

    public void dragExit(DragSourceEvent dse) {
    }

    public void dragDropEnd(DragSourceDropEvent dsde) {
        stripe.setCopyingDraggedBubble(false);
        stripe.setDraggedBubble((EventBubble) null);
        // Repaint after clearing so the view is redrawn without the dragged bubble state.
        stripe.repaint();
    }
}
