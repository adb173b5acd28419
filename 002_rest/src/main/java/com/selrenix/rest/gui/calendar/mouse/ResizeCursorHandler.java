/*
 * Detects when the mouse is over the resizable edge of an editable event cell and drives a resize
 * drag. updateCursor shows a resize cursor within 3 pixels of a cell edge and stores that cell as
 * the view's hovered cell. updateResizeState moves the start or end time of the view's dragged
 * cell, chosen by its anchor, to the time under the mouse, then repaints. The two methods share
 * state only through the view's hovered and dragged fields and the cell's anchor and times.
 */
package com.selrenix.rest.gui.calendar.mouse;

import com.selrenix.rest.gui.calendar.Anchor;
import com.selrenix.rest.gui.calendar.EventLayoutUtils;

import java.awt.Cursor;
import java.awt.Point;

import javax.swing.SwingUtilities;

public class ResizeCursorHandler {

    /**
     * Supplies cell lookup, panel settings and the cursor, and holds the hovered and dragged cells
     * this handler reads and writes.
     */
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

        // A cell can be resized only while dragging is enabled, and only if it has no event or the
        // panel's editor allows editing its event.
        if (view.panel.isDragEnabled() && cell != null
                && (cell.getEvent() == null || view.panel.getEventEditor().isEventEditable(
                cell.getEvent()))) {
            // check for resizes
            if (view.getPanel().isHorizontal()) {
                // The edge band is 3 pixels wide on each side; with bounds.x 100 and width 50, a
                // hit needs x below 103 or above 147.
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

        // The default cursor is restored only when hovering changes to no cell, not on every move.
        if (resizingCell != view.hovered) {
            // remember the cell under the mouse
            view.hovered = resizingCell;
            if (view.hovered == null) {
                SwingUtilities.invokeLater(() -> view
                        .setCursor(view.panel.getDefaultCursor()));
            }
        }
    }

    /**
     * Update the state of the cell to resize.
     *
     * @param me the current mouse position
     */
    public void updateResizeState(Point me) {
        // view.dragged must be set before this is called.
        CalendarEventCell mouseCell = view.dragged;
        long time = EventLayoutUtils.getTimeAtPoint(view.getPanel(), me,
                mouseCell.isRoundToDay());

        // Once the pointer passes the fixed end, the anchor flips, so the other time field follows
        // the mouse from then on.
        if (mouseCell.anchor == Anchor.START && time > mouseCell.endTime) {
            mouseCell.anchor = Anchor.END;
            mouseCell.endTime = mouseCell.startTime;
        }

        if (mouseCell.anchor == Anchor.END && time < mouseCell.startTime) {
            mouseCell.anchor = Anchor.START;
            mouseCell.startTime = mouseCell.endTime;
        }

        // keep a minimum distance between start and end
        if (mouseCell.anchor == Anchor.START) {
            if (mouseCell.isRoundToDay()) {
                if (time + 79200000L > mouseCell.endTime) {
                    time = mouseCell.startTime;
                }
            } else {
                if (time + 840000L > mouseCell.endTime) {
                    time = mouseCell.startTime;
                }
            }
        } else {
            if (mouseCell.isRoundToDay()) {
                if (time - 79200000L < mouseCell.startTime) {
                    time = mouseCell.endTime;
                }
            } else {
                if (time - 840000L < mouseCell.startTime) {
                    time = mouseCell.endTime;
                }
            }
        }

        if (mouseCell.anchor == Anchor.START) {
            mouseCell.startTime = time;
        } else if (mouseCell.anchor == Anchor.END) {
            mouseCell.endTime = time;
        }

        view.repaint();
    }
}
