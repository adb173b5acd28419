/*
 * Handles bubble resizing on a BubblePanel in two steps. Hover checks mark a bubble as resizable
 * and swap the cursor. Drag updates then move one edge of panel.resizedBubble to a snapped time.
 * Both steps share the panel's hoveredBubble and resizedBubble fields and the bubble's edit-time
 * start, end and resize mode.
 */
package com.selrenix.rest.gui.calendar.bubble;

import com.selrenix.rest.gui.calendar.CalEventLayout;
import com.selrenix.rest.gui.calendar.ResizeMode;

import java.awt.Cursor;
import java.awt.Point;

import javax.swing.SwingUtilities;

/**
 * Class containing code for bubbles to be resized.
 */
public class ResizeHandler {

    private BubblePanel panel;

    public ResizeHandler(BubblePanel calPnl) {
        panel = calPnl;
    }

    /**
     * Updates the cursor based on a move event. If hovering over the edge of a bubble, display resizing arrows, else
     * display the default cursor.
     */
    public void updateHoverCursor(Point mouse) {
        final EventBubble hoverBubble = panel.getBubbleAt(mouse);
        EventBubble newPossibleResizeBubble = null;
        // A bubble with no event passes this check; any other bubble needs the table's change
        // handler to accept its event.
        if (panel.calTable.isEditable() && hoverBubble != null
                && (hoverBubble.getEvent() == null || panel.calTable.getEventChangedHandler().isEventEditable(hoverBubble.getEvent()))) {
            if (panel.getCalTable().isHorizontal()) {
                int resizeMargin = 3;
                // The mouse must be within 3 pixels of either side. For example, with bounds x 100
                // and width 50, x must be below 103 or above 147.
                if (mouse.x < hoverBubble.bounds.x + resizeMargin || mouse.x > hoverBubble.bounds.getMaxX() - resizeMargin) {
                    newPossibleResizeBubble = hoverBubble;
                    SwingUtilities.invokeLater(() -> panel.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR)));
                }
            } else {
                int resizeMargin = 3;
                if (mouse.y < hoverBubble.bounds.y + resizeMargin || mouse.y > hoverBubble.bounds.getMaxY() - resizeMargin) {
                    newPossibleResizeBubble = hoverBubble;
                    // This sets the cursor at once, while the horizontal branch queues its change
                    // on the event thread.
                    panel.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
                }
            }
        }
        // Only a change of hovered bubble writes the shared field, and losing the bubble restores
        // the table's default cursor.
        if (newPossibleResizeBubble != panel.hoveredBubble) {
            panel.hoveredBubble = newPossibleResizeBubble;
            if (panel.hoveredBubble == null) {
                SwingUtilities.invokeLater(() -> panel.setCursor(panel.calTable.getDefaultCursor()));
            }
        }
    }

    /**
     * Changes the dimensions of an EventBubble when dragging the start or end
     */
    public void dragResizeBubble(Point mouse) {
        // Expects resizedBubble to be set, and writes its edit-time fields directly.
        EventBubble bub = panel.resizedBubble;
        long newTime = CalEventLayout.snapTime(panel.getCalTable(), mouse, bub.isEntireDayDuringEdit());
        // Dragging the start past the end switches to END mode and sets endTime to startTime; the
        // next block handles the mirror case.
        if (bub.resizeMode == ResizeMode.START && newTime > bub.getEndTime()) {
            bub.resizeMode = ResizeMode.END;
            bub.endTime = bub.startTime;
        }

        if (bub.resizeMode == ResizeMode.END && newTime < bub.getStartTime()) {
            bub.resizeMode = ResizeMode.START;
            bub.startTime = bub.endTime;
        }
        // Keep a minimum length of 22 hours for entire-day bubbles and 14 minutes otherwise
        if (bub.resizeMode == ResizeMode.START) {
            if (bub.isEntireDayDuringEdit()) {
                if (newTime + 79200000L > bub.getEndTime()) {
                    newTime = bub.getStartTime();
                }
            } else {
                // For example, with the end at 10:00 and the start snapped to 09:50, adding 14
                // minutes gives 10:04, which is past the end, so newTime reverts to the current
                // start.
                if (newTime + 840000L > bub.getEndTime()) {
                    newTime = bub.getStartTime();
                }
            }
        } else {
            if (bub.isEntireDayDuringEdit()) {
                if (newTime - 79200000L < bub.getStartTime()) {
                    newTime = bub.getEndTime();
                }
            } else {
                if (newTime - 840000L < bub.getStartTime()) {
                    newTime = bub.getEndTime();
                }
            }
        }
        // In NONE mode neither time changes.
        if (bub.resizeMode == ResizeMode.START) {
            bub.startTime = newTime;
        } else if (bub.resizeMode == ResizeMode.END) {
            bub.endTime = newTime;
        }
        panel.repaint();
    }
}
