/*
 * The handler's methods share state through the stripe's resizedBubble. A press sets it only when
 * starting a resize. The first drag past the threshold on an empty spot sets it to a new creating
 * bubble. From then on every drag only resizes that bubble through panel.dragger. The release
 * reads it, clears it and commits the times. pressPoint fixes where the gesture began, and each
 * event also copies the mouse into lastPoint and the table's mousePosition.
 */
package com.selrenix.rest.gui.calendar.bubble;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.gui.calendar.CalEventLayout;
import com.selrenix.rest.gui.calendar.CalEventListener;
import com.selrenix.rest.gui.calendar.ResizeMode;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;

import javax.swing.SwingUtilities;

/**
 * Mouse handling for one stripe of the week calendar. A double click creates an event of one hour
 * or opens the inspector of a bubble. A press selects and starts a resize at a bubble's edge. A
 * drag on an empty spot draws a new event, snapped by CalEventLayout.snapTime. A release commits
 * the new event or the new times to the CalEventListener.
 */
public class StripeMouseHandler extends MouseAdapter {

    /**
     * A drag along the time axis shorter than this draws no event, so a jittery click creates
     * nothing.
     */
    public static final int CREATE_THRESHOLD = 12;

    /**
     * The stripe whose table, bubbles and resizedBubble this handler reads and writes.
     */
    private BubblePanel panel;
    /**
     * Both points are updated in place with setLocation, never replaced.
     */
    public Point lastPoint = new Point(0, 0);
    public Point pressPoint = new Point(0, 0);

    public StripeMouseHandler(BubblePanel stripe) {
        panel = stripe;
    }

    /**
     * The table's listener may be null; every caller checks before using it.
     */
    private CalEventListener getHandler() {
        return panel.calTable.getEventChangedHandler();
    }

    private void trackMouse(MouseEvent e) {
        lastPoint.setLocation(e.getPoint());
        // The shared table position is stored in calTable coordinates, converted from the
        // stripe's.
        panel.calTable.mousePosition.setLocation(SwingUtilities.convertPoint(panel, e.getPoint(), panel.calTable));
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only a left double click acts; single clicks are handled by press and release.
        if (e.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        EventBubble clickedBubble = panel.getBubbleAt(e.getPoint());
        if (clickedBubble != null) {
            // A double click on a bubble never creates an event, even when its inspector is
            // disabled.
            if (panel.calTable.isInspectorEnabled(clickedBubble)) {
                panel.calTable.openInspector(clickedBubble);
            }
            return;
        }
        CalendarSource calendar = panel.getCalendarAt(e.getPoint());
        if (panel.calTable.isEditable() && getHandler() != null && calendar != null) {
            // The event starts at the snapped time under the click and lasts 60 * 60 * 1000 =
            // 3,600,000 ms, so a click snapped to 10:00 gives 10:00 to 11:00.
            long start = CalEventLayout.snapTime(panel.calTable, e.getPoint(), false);
            getHandler().createEvent("", start, start + 60 * 60 * 1000L, false, calendar, false, new HashSet<>(0));
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // pressPoint is recorded before the hand-navigation check, so later drags always measure
        // from this press.
        pressPoint.setLocation(e.getPoint());
        trackMouse(e);
        panel.calTable.requestFocusInWindow();
        if (panel.calTable.isHandNavigationMode()) {
            return;
        }
        EventBubble clickedBubble = panel.getBubbleAt(e.getPoint());

        // A resize starts only where hovering already marked the bubble's edge (ResizeHandler).
        if (clickedBubble != null && clickedBubble == panel.hoveredBubble && clickedBubble.getEvent() != null) {
            // Edit values start from the bubble's current times, so a resize changes only one end.
            clickedBubble.setEntireDayDuringEdit(clickedBubble.isEntireDay());
            clickedBubble.setStartTimeDuringEdit(clickedBubble.getStart());
            clickedBubble.setEndTimeDuringEdit(clickedBubble.getEnd());
            // The nearer edge along the time axis is resized. For example, with horizontal bounds
            // 100 to 180, a press at 120 gives 20 < 60, so START; at 170 it gives 70 vs 10, so
            // END. A tie goes to END.
            int pos = panel.calTable.isHorizontal() ? e.getX() : e.getY();
            int start = panel.calTable.isHorizontal() ? clickedBubble.bounds.x : clickedBubble.bounds.y;
            int end = (int) (panel.calTable.isHorizontal() ? clickedBubble.bounds.getMaxX() : clickedBubble.bounds.getMaxY());
            clickedBubble.setResizeMode(pos - start < end - pos ? ResizeMode.START : ResizeMode.END);
            clickedBubble.setResizing(true);
            panel.resizedBubble = clickedBubble;
        }

        // An empty spot clears the selection. An unselected bubble replaces the selection, unless
        // Shift, Meta or Ctrl adds it. An already selected bubble keeps the whole selection.
        if (clickedBubble == null) {
            panel.calTable.clearSelection();
        } else if (!panel.calTable.containsEvent(clickedBubble.getEvent())) {
            if (!e.isShiftDown() && !e.isMetaDown() && !e.isControlDown()) {
                panel.calTable.clearSelection();
            }
            panel.calTable.addSelectedEvent(clickedBubble.getEvent());
        }
        // The popup trigger is checked on both press and release, because platforms report it on
        // different events.
        if (e.isPopupTrigger()) {
            panel.showContextMenu(e.getPoint(), clickedBubble);
        }
        panel.repaint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        trackMouse(e);
        if (panel.calTable.isHandNavigationMode() || !panel.calTable.isEditable()) {
            return;
        }
        panel.calTable.updateAutoScroll();
        // Once a bubble is being resized or created, further drags only resize it.
        EventBubble bubble = panel.resizedBubble;
        if (bubble != null) {
            panel.dragger.dragResizeBubble(e.getPoint());
            return;
        }
        // moved is the signed distance from the press. With a threshold of 12, −8 does nothing,
        // while 15 creates a bubble resized at its END.
        int moved = panel.calTable.isHorizontal() ? e.getX() - pressPoint.x : e.getY() - pressPoint.y;
        if (Math.abs(moved) < CREATE_THRESHOLD || panel.getBubbleAt(pressPoint) != null) {
            return;
        }
        CalendarSource calendar = panel.getCalendarAt(pressPoint);
        if (calendar == null || getHandler() == null) {
            return;
        }
        // The new bubble covers the slot under the press, from the pressed time to the mouse.
        EventBubble creatingBubble = new EventBubble(null, false, false, panel.getTimeZone());
        creatingBubble.setCalendarDuringEdit(calendar);
        creatingBubble.setCreating(true);
        creatingBubble.setResizing(true);
        // Both ends are snapped, and min/max orders them. A press at 10:00 dragged back to 9:00
        // gives 9:00 to 10:00, with START as the moving edge.
        long pressTime = CalEventLayout.snapTime(panel.calTable, pressPoint, false);
        long mouseTime = CalEventLayout.snapTime(panel.calTable, e.getPoint(), false);
        creatingBubble.setStartTimeDuringEdit(Math.min(pressTime, mouseTime));
        creatingBubble.setEndTimeDuringEdit(Math.max(pressTime, mouseTime));
        creatingBubble.setResizeMode(moved > 0 ? ResizeMode.END : ResizeMode.START);
        // The bubble starts as one cell at the pressed slot; later drags grow it through the
        // dragger.
        creatingBubble.setLocation(panel.snapToSlot(pressPoint));
        creatingBubble.setSize(new Dimension(panel.getCellSize(), panel.getCellSize()));
        panel.resizedBubble = creatingBubble;
        panel.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        trackMouse(e);
        panel.calTable.stopAutoScroll();
        EventBubble bubble = panel.resizedBubble;
        if (bubble == null) {
            if (e.isPopupTrigger()) {
                panel.showContextMenu(e.getPoint(), panel.getBubbleAt(e.getPoint()));
            }
            return;
        }
        // Cleared before committing, so the next gesture starts with no bubble in progress.
        panel.resizedBubble = null;
        bubble.setResizing(false);
        bubble.setResizeMode(ResizeMode.NONE);
        long start = bubble.getStartTime();
        long end = bubble.getEndTime();
        CalEventListener handler = getHandler();
        // A bubble of zero length commits nothing and is only refreshed away.
        if (handler != null && start != end) {
            if (bubble.isCreating()) {
                handler.createEvent("", start, end, bubble.isEntireDayDuringEdit(), bubble.getCalendarDuringEdit(), false, new HashSet<>(0));
            } else if (start != bubble.getStart() || end != bubble.getEnd()) {
                handler.moveEvent(bubble.getEvent(), start, end, bubble.isEntireDayDuringEdit(), bubble.getCalendar(), bubble.getCalendar(), false);
            }
        }
        panel.setCursor(Cursor.getDefaultCursor());
        panel.refreshBubbles();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        trackMouse(e);
        panel.dragger.updateHoverCursor(e.getPoint());
    }
}
