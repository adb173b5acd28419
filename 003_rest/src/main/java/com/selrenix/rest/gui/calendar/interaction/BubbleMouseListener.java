/*
 * Turns mouse input on the month view into selection, event creation and edge resizing. A press
 * records pressPoint, promotes the bubble found under an edge during hover to the active resize
 * bubble, and updates the selection. A drag either forwards to the view's selectionHandler or,
 * after enough horizontal travel from an empty spot, starts a new all-day creating bubble. Release
 * commits the result through the view's change handler and clears the creating, resize and
 * possible-resize references. Each handler returns at once while the view is disabled.
 */
package com.selrenix.rest.gui.calendar.interaction;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.gui.calendar.CalEventListener;
import com.selrenix.rest.gui.calendar.ResizeMode;
import com.selrenix.rest.gui.calendar.bubble.EventBubble;
import com.selrenix.tools.DateUtils2;
import com.selrenix.tools.FontUtils;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;

import javax.swing.SwingUtilities;

public class BubbleMouseListener extends MouseAdapter {
    private CalendarMonthView monthView;
    /**
     * Last pointer position seen by a drag or a move.
     */
    public Point lastPoint = new Point(0, 0);
    /**
     * Position of the most recent press. Double-click creation and drag creation measure from this
     * point, not from the current event's point.
     */
    public Point pressPoint = new Point(0, 0);

    public BubbleMouseListener(CalendarMonthView moView) {
        monthView = moView;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (!monthView.isEnabled()) {
            return;
        }
        // On a double-click, empty space creates an event and a bubble may open the inspector.
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
            EventBubble clickedBubble = monthView.getClickableBubbleAt(e.getPoint());
            if (clickedBubble == null) {
                // create new event
                if (monthView.isEnabled() && monthView.isEditable()) {
                    CalEventListener changedHandler = monthView.getChangeHandler();
                    if (changedHandler != null) {
                        // Converted to MUTC because the event is created as all-day, ending at the
                        // end of the pressed day.
                        long startTime = monthView.getTimeAtPoint(pressPoint);
                        startTime = DateUtils2.convertTimeZone(startTime, monthView.getTimeZone(), DateUtils2.MUTC);
                        long endTime = DateUtils2.endOfDay(startTime);
                        changedHandler.createEvent("", startTime, endTime, true, monthView.getEventSettings(), false, new HashSet<>(0));
                    }
                }
            } else {
                if (monthView.isShowInspectorOnDoubleClick()) {
                    monthView.showBubbleInspector(clickedBubble);
                }
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!monthView.isEnabled()) {
            return;
        }
        monthView.requestFocusInWindow();

        pressPoint.setLocation(e.getPoint());
        EventBubble clickedBubble = monthView.getClickableBubbleAt(e.getPoint());
        // Resizing starts only if hovering already marked an edge bubble, the press hits a bubble,
        // and that bubble has no event yet or the handler allows editing it.
        if (monthView.getPossibleResizeBubble() != null && clickedBubble != null
                && (clickedBubble.getEvent() == null || monthView.getChangeHandler().isEventEditable(clickedBubble))) {
            monthView.setResizeBubble(monthView.getPossibleResizeBubble());
            monthView.setPossibleResizeBubble((BubbleCollection) null);
            // Seed the edit fields from the current span so the drag starts from the event's real
            // times.
            monthView.getResizeBubble().editStart = monthView.getResizeBubble().getStart();
            monthView.getResizeBubble().editEnd = monthView.getResizeBubble().getEnd();
            monthView.getResizeBubble().setEntireDay(monthView.getResizeBubble().isEntireDay());
            Point p = e.getPoint();
            // A press within 3 px of the left edge moves the start, and within 3 px of the right
            // edge moves the end. Otherwise the mode is left as it was.
            if (p.x < clickedBubble.getBounds().x + 3) {
                monthView.getResizeBubble().setResizeMode(ResizeMode.START);
            } else if (p.x > clickedBubble.getBounds().getMaxX() - 3) {
                monthView.getResizeBubble().setResizeMode(ResizeMode.END);
            }
            monthView.repaint();
        }

        // Pressing empty space clears the selection.
        if (clickedBubble == null && !monthView.hasNoEvents()) {
            monthView.clearEvents();
        }
        // An unselected bubble is added to the selection. The selection is cleared first only for
        // a button that FontUtils reports as neither left nor right. Pressing an already selected
        // bubble with left or right removes it, so these presses toggle.
        if (clickedBubble == null || !monthView.containsEvent(clickedBubble.getEvent())) {
            if (!FontUtils.isLeftButton(e) && !FontUtils.isRightButton(e)) {
                monthView.clearEvents();
            }
            if (clickedBubble != null) {
                monthView.addEvent(clickedBubble.getEvent());
            }

        } else {
            if ((FontUtils.isLeftButton(e)) || FontUtils.isRightButton(e)) {
                monthView.removeEvent(clickedBubble.getEvent());
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!monthView.isEnabled()) {
            return;
        }
        if (monthView.getCreatingBubble() != null) {
            long start = monthView.getCreatingBubble().editStart;
            long end = monthView.getCreatingBubble().editEnd;
            // When dragging the end, a non-positive span moves the start back. For an all-day edit
            // it becomes the start of the end's day. Otherwise it becomes 15 minutes before the
            // end, so an end at 09:45 yields a start at 09:30.
            if (monthView.getCreatingBubble().getResizeMode() == ResizeMode.END) {
                if (end <= start) {
                    if (monthView.getCreatingBubble().isEntireDayDuringEdit()) {
                        start = DateUtils2.startOfDay(end);
                    } else {
                        start = end - 15 * 60 * 1000;
                    }
                }
            } else {
                // When dragging the start, a non-positive span pushes the end to the end of the
                // start's day, or to 15 minutes after the start.
                if (start >= end) {
                    if (monthView.getCreatingBubble().isEntireDayDuringEdit()) {
                        end = DateUtils2.endOfDay(start);
                    } else {
                        end = start + 15 * 60 * 1000;
                    }
                }
            }
            // Final guard that guarantees end is after start before handing the values to the
            // handler.
            if (start >= end) {
                end = start + 15 * 60 * 1000;
            }
            CalEventListener changedHandler = monthView.getChangeHandler();
            // Compares the raw edit fields, not the adjusted ones, so a drag that left start equal
            // to end creates nothing.
            if (changedHandler != null && monthView.getCreatingBubble().editStart != monthView.getCreatingBubble().editEnd) {

                changedHandler.createEvent("", start, end, monthView.getCreatingBubble().entireDayDuringEdit, monthView.getEventSettings(), false, new HashSet<>(0));
            }
            // All three references are cleared so the next press starts from a clean state.
            monthView.setCreatingBubble((BubbleCollection) null);
            monthView.setResizeBubble((BubbleCollection) null);
            monthView.setPossibleResizeBubble((BubbleCollection) null);
            monthView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        } else if (monthView.getResizeBubble() != null) {
            if (monthView.getChangeHandler() != null) {
                // Commits the pending times together with the entry's own all-day flag.
                monthView.getChangeHandler().moveEvent(monthView.getResizeBubble().getEntry(), monthView.getResizeBubble().editStart,
                        monthView.getResizeBubble().editEnd, monthView.getResizeBubble().isEntireDay(), null, null, false);
            }
            // Reset the mode so the next layout builds bubbles from the entry's stored times
            // again.
            monthView.getResizeBubble().setResizeMode(ResizeMode.NONE);
            monthView.setResizeBubble((BubbleCollection) null);
            monthView.setCreatingBubble((BubbleCollection) null);
            monthView.setPossibleResizeBubble((BubbleCollection) null);
            monthView.layoutBubbles();
            monthView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!monthView.isEnabled()) {
            return;
        }
        // Dragging does nothing unless the model has both a selected and a target calendar.
        if (monthView.getModel().getSelectedCalendar() == null || monthView.getModel().getTargetCalendar() == null) {
            return;
        }
        if (!monthView.isEditable()) {
           return; 
        }
        lastPoint.setLocation(e.getPoint());
        if (monthView.getResizeBubble() != null) {
            // Order matters here. The resizer updates the edit times first, then the bubbles are
            // rebuilt from those times and laid out again.
            monthView.selectionHandler.resizeOnDrag(e.getPoint());
            monthView.getResizeBubble().rebuildBubbles();
            monthView.layoutBubbles();
            monthView.repaint();
        } else {
            // Creation only begins if the original press was on empty space and the pointer has
            // moved more than 15 px horizontally.
            EventBubble clickedBubble = monthView.getClickableBubbleAt(pressPoint);
            if (clickedBubble == null && Math.abs(pressPoint.x - e.getPoint().x) > 15) {
                CalendarSource calendar = monthView.getEventSettings();
                if (monthView.getChangeHandler().isCalendarEditable(calendar) && calendar!=null) {
                    // The collection has no entry, and its mode is still NONE at this point, so
                    // this first rebuild leaves it without bubbles.
                    BubbleCollection creatingBubble = new BubbleCollection(null, monthView);
                    creatingBubble.setCreating(true);
                    creatingBubble.rebuildBubbles();
                    long startTime = monthView.getTimeAtPoint(pressPoint);
                    long currMousePointTime = monthView.getTimeAtPoint(e.getPoint());
                    startTime = DateUtils2.convertTimeZone(startTime, monthView.getTimeZone(), DateUtils2.MUTC);
                    currMousePointTime = DateUtils2.convertTimeZone(currMousePointTime, monthView.getTimeZone(), DateUtils2.MUTC);
                    // Up to 5 px of leftward movement still counts as dragging right. In that case
                    // the pressed day's start stays fixed and the pointer's day end becomes the
                    // end.
                    if (e.getPoint().x >= pressPoint.x - 5) {
                        //Dragging rightwards: the mouse position sets the end
                        currMousePointTime = DateUtils2.endOfDay(currMousePointTime);
                        creatingBubble.setResizeMode(ResizeMode.END);
                        creatingBubble.editStart = startTime;
                        creatingBubble.editEnd = currMousePointTime;
                    } else {
                        // Dragging left fixes the end at the end of the pressed day and lets the
                        // pointer set the start.
                        creatingBubble.setResizeMode(ResizeMode.START);
                        creatingBubble.editEnd = DateUtils2.endOfDay(startTime);
                        creatingBubble.editStart = currMousePointTime;
                    }
                    // A zero-length span abandons this attempt, and the next drag event tries
                    // again.
                    if (creatingBubble.editStart == creatingBubble.editEnd) {
                        return;
                    }
                    creatingBubble.setCalendar(calendar);
                    creatingBubble.setEntireDay(true);
                    creatingBubble.setResizing(true);
                    // Registering the collection as both creating and resize bubble sends later
                    // drags through the resize branch and the release through the creation branch.
                    monthView.setCreatingBubble(creatingBubble);
                    monthView.setResizeBubble(creatingBubble);
                    monthView.layoutBubbles();
                    monthView.repaint();
                }
            }

        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (!monthView.isEnabled()) {
            return;
        }
        if (!monthView.isEditable()) {
            return;
        }
        lastPoint.setLocation(e.getPoint());
        // Hover only updates the cursor and the possible resize bubble when the view is editable.
        monthView.selectionHandler.updateHoverCursor(e.getPoint());
    }
}
