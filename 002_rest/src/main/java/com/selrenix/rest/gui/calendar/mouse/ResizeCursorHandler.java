package com.selrenix.rest.gui.calendar.mouse;

import com.selrenix.rest.gui.calendar.Anchor;
import com.selrenix.rest.gui.calendar.EventLayoutUtils;

import java.awt.Cursor;
import java.awt.Point;

import javax.swing.SwingUtilities;

public class ResizeCursorHandler {

    private CalendarView view;

    public ResizeCursorHandler(CalendarView view) {
        this.view = view;
    }

    /**
     * Updates the hovered resize cell and the mouse cursor for the given mouse
     * position.
     */
    public void updateCursor(Point me) {
        CalendarEventCell cell = view.getCellAt(me);

        // by default we have no resizing cell
        CalendarEventCell resizingCell = null;

        // Cells without an event are resizable too.
        if (view.config.isEditable() && cell != null
                && (cell.getEvent() == null || view.config.getEventLayout().isResizing(
                cell.getEvent()))) {
            // check for resizes
            if (view.getLayout().isOnEdge()) {
                // Only a 3-pixel band inside each edge counts as a resize handle.
                if (me.x < cell.bounds.x + 3 || me.x > cell
                        .bounds.getMaxX() - 3.0) {
                    // over a horizontally resizeable cell edge
                    resizingCell = cell;
                    SwingUtilities.invokeLater(() -> view
                            .setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR)));
                }
            } else if (me.y < cell.bounds.y + 3
                    || me.y > cell.bounds.getMaxY()
                    - 3.0) {
                // over a vertically resizeable cell edge
                resizingCell = cell;
                view.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
            }
        }

        // The default cursor is restored only when leaving a resize edge, not on every mouse move.
        if (resizingCell != view.hoverCell) {
            // remember the cell under the mouse
            view.hoverCell = resizingCell;
            if (view.hoverCell == null) {
                SwingUtilities.invokeLater(() -> view
                        .setCursor(view.config.getDefaultCursor()));
            }
        }
    }

    /**
     * Update the state of the cell to resize.
     *
     * @param me the current mouse position
     */
    public void updateResizeState(Point me) {
        // Requires a resize in progress: view.resizingCell must be set.
        CalendarEventCell mouseCell = view.resizingCell;
        long time = EventLayoutUtils.getMinutesAt(view.getLayout(), me,
                mouseCell.isMultiDay());

        // Dragging past the opposite edge swaps which edge moves; the edge that now moves is first
        // set equal to the fixed edge.
        if (mouseCell.anchor == Anchor.START && time > mouseCell.end) {
            mouseCell.anchor = Anchor.END;
            mouseCell.end = mouseCell.start;
        }

        if (mouseCell.anchor == Anchor.END && time < mouseCell.start) {
            mouseCell.anchor = Anchor.START;
            mouseCell.start = mouseCell.end;
        }

        // keep a minimum distance between start and end
        if (mouseCell.anchor == Anchor.START) {
            if (mouseCell.isMultiDay()) {
                // If the dragged start would come within this distance of the end, it is held at
                // its current value instead, so the event never shrinks below the minimum.
                if (time + 79200000L > mouseCell.end) {
                    time = mouseCell.start;
                }
            } else {
                // Same rule as the multi-day case, with the smaller single-day minimum.
                if (time + 840000L > mouseCell.end) {
                    time = mouseCell.start;
                }
            }
        } else {
            if (mouseCell.isMultiDay()) {
                if (time - 79200000L < mouseCell.start) {
                    time = mouseCell.end;
                }
            } else {
                if (time - 840000L < mouseCell.start) {
                    time = mouseCell.end;
                }
            }
        }

        if (mouseCell.anchor == Anchor.START) {
            mouseCell.start = time;
        } else if (mouseCell.anchor == Anchor.END) {
            mouseCell.end = time;
        }

        view.repaint();
    }
}
