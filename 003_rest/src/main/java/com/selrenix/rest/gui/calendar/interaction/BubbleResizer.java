/*
 * Handles edge resizing on the month view. On hover it decides whether the pointer is on a
 * resizable bubble edge and records that bubble's group as the view's possible resize bubble.
 * During a drag it turns the date under the pointer into a new edit start or end on the view's
 * resize bubble. Cursor changes are posted with invokeLater.
 */
package com.selrenix.rest.gui.calendar.interaction;

import com.selrenix.rest.gui.calendar.ResizeMode;
import com.selrenix.rest.gui.calendar.bubble.EventBubble;
import com.selrenix.tools.DateUtils2;

import java.awt.Cursor;
import java.awt.Point;

import javax.swing.SwingUtilities;

public class BubbleResizer {

    private CalendarMonthView monthView;

    public BubbleResizer(CalendarMonthView moView) {
        monthView = moView;
    }

    public void updateHoverCursor(Point point) {
        EventBubble bubbleUnderMouse = monthView.getClickableBubbleAt(point);
        BubbleCollection newPossibleResizeBubble = null;
        if (bubbleUnderMouse != null
                && (bubbleUnderMouse.getEvent() == null || monthView.getChangeHandler().isEventEditable(bubbleUnderMouse.getEvent()))) {
            // Only a true start or end counts as an edge. A left edge continuing from an earlier
            // row, or a right edge continuing to a later row, gives no resize handle.
            if ((point.x < bubbleUnderMouse.getBounds().x + 3 && !bubbleUnderMouse.isStartsEarlier()) || (point.x > bubbleUnderMouse.getBounds().getMaxX() - 3 && !bubbleUnderMouse.isEndsLater())) {
                newPossibleResizeBubble = monthView.getBubbleGroupContaining(bubbleUnderMouse);
                SwingUtilities.invokeLater(() -> {
                    monthView.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
                });
            }
        }
        // The possible resize bubble and the cursor change only when the target actually differs
        // from the current one.
        if (newPossibleResizeBubble != monthView.getPossibleResizeBubble()) {
            monthView.setPossibleResizeBubble(newPossibleResizeBubble);
            if (monthView.getPossibleResizeBubble() == null) {
                SwingUtilities.invokeLater(() -> {
                    monthView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                });
            }
        }
    }

    public void resizeOnDrag(Point point) {
        // Points outside the component are ignored, leaving the edit times unchanged.
        if (point.x < 0 || point.y < 0 || point.x > monthView.getWidth() || point.y > monthView.getHeight()) {
            return;
        }

        BubbleCollection bubColl = monthView.getResizeBubble();
        long optionalTime = monthView.getDateAtPoint(point);
        // A negative date is treated as no day under the pointer.
        if (optionalTime < 0) {
            return;
        }
        long newTimeInPTZ = optionalTime;

        // A bubble being created can flip direction when dragged past its fixed edge. Dragging
        // back toward the start flips only once the pointer's date plus one day is still before
        // the edit start.
        if (bubColl.isCreating()) {
            if (bubColl.getResizeMode() == ResizeMode.START && newTimeInPTZ > bubColl.getEditEnd()) {
                bubColl.setResizeMode(ResizeMode.END);
                newTimeInPTZ = bubColl.getEditStart();
            } else if (bubColl.getResizeMode() == ResizeMode.END && DateUtils2.addDays(newTimeInPTZ, 1, monthView.getTimeZone()) < bubColl.getEditStart()) {
                bubColl.setResizeMode(ResizeMode.START);
                newTimeInPTZ = bubColl.getEditEnd();
            }
        }

        long newTimeMUTC = DateUtils2.convertTimeZone(newTimeInPTZ, monthView.getTimeZone(), DateUtils2.MUTC);

        //Events that are not all-day are adjusted against the opposite edge
        if (!bubColl.isEntireDay()) {
            if (bubColl.getResizeMode() == ResizeMode.START) {
                newTimeInPTZ = DateUtils2.adjustForDrag(newTimeMUTC, bubColl.getEditEnd(), monthView.getTimeZone());
            } else {
                newTimeInPTZ = DateUtils2.adjustForDrag(newTimeMUTC, bubColl.getEditStart(), monthView.getTimeZone());
            }
        }

        if (bubColl.getResizeMode() == ResizeMode.START) {
            // All-day edits are stored in MUTC, which setEditStart and setEditEnd check for
            // all-day entries. Timed edits use the view-zone value.
            if (bubColl.isEntireDayDuringEdit()) {
                bubColl.setEditStart(newTimeMUTC);
            } else {
                bubColl.setEditStart(newTimeInPTZ);
            }
        } else if (bubColl.getResizeMode() == ResizeMode.END) {
            if (bubColl.isEntireDayDuringEdit()) {
                bubColl.setEditEnd(newTimeMUTC);
            } else {
                bubColl.setEditEnd(newTimeInPTZ);
            }
        }

        // Only repaints. The caller rebuilds and lays out the bubbles after this returns.
        monthView.repaint();
    }
}
