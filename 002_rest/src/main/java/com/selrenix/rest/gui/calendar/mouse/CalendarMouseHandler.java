/*
 * Turns mouse gestures on a calendar view into selection changes, popups, opening and creating
 * events, moving and resizing cells, and panning while the panel is busy. The handler keeps three
 * pieces of state. dragOffset holds where the button went down, pressPoint follows the pointer,
 * and armed records that the press landed on empty space. It also works through the view's
 * hovered, dragged and resizing cells. A press either promotes the hovered cell to dragged or arms
 * creation. Drags then reshape the dragged cell or draw a new one, and release hands the result to
 * the event editor and clears that state.
 */
package com.selrenix.rest.gui.calendar.mouse;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.gui.calendar.Anchor;
import com.selrenix.rest.gui.calendar.CalendarPanel;
import com.selrenix.rest.gui.calendar.CalEventListener;
import com.selrenix.rest.gui.calendar.EventLayoutUtils;
import com.selrenix.rest.mfdata.calendar.EventHolder;
import com.selrenix.tools.GridBagHelper2;
import com.selrenix.tools.TimeUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * One handler is bound to one view and reads and writes that view's cell fields directly.
 */
public class CalendarMouseHandler extends MouseAdapter {
    public static final int DEFAULT_MINUTES = 10 * 60;
    private CalendarView view;
    /**
     * Despite the name, this is the latest pointer position, updated on drag, move and enter and
     * reset to the origin on exit.
     */
    public Point pressPoint= new Point(0,0);
    /**
     * Location of the last press. Drags measure their distance from it, and a new cell starts or
     * ends at it.
     */
    public Point dragOffset=new Point(0,0);
    /**
     * Set only by a press outside any cell and cleared by a busy press. mouseDragged draws a new
     * event only while it is set.
     */
    public boolean armed=false;
    public CalendarMouseHandler(CalendarView calendarView) {
        this.view=calendarView;
    }

    @Override public void mouseClicked(MouseEvent e) {
        // Only a left-button double click acts. Empty space creates an event and an existing cell
        // opens its dialog.
        if (e.getClickCount()==2 && SwingUtilities.isLeftMouseButton(e)) {
            CalendarEventCell cell=view.findCellAt(e.getPoint(),true);
            if (cell==null) {
                if (view.panel.isDragEnabled()) {
                    // A narrow panel creates an all-day event running to the end of that day.
                    // Otherwise the event lasts one hour, so a click at 9:00 gives 9:00 to 10:00.
                    boolean allDay = view.panel.isNarrow();
                    long start = EventLayoutUtils.getTimeAtPoint(view.getPanel(), e.getPoint(), allDay);
                    long end;
                    if (!allDay) {
                        // one hour by default
                        end = start + 3600000L;
                    } else {
                        end = TimeUtils.toDayEnd(start);
                    }
                    CalEventListener editor = view.getPanel().getEventEditor();
                    if (editor != null) {
                        // Nothing is created when no calendar source lies under the click point.
                        CalendarSource source = view.getEventSource(e.getPoint());
                        if (source != null) {
                            editor.createEvent("", start, end, allDay, source, false, new HashSet(0));
                        }
                    }
                }
            } else {
                CalendarPanel panel = view.getPanel();
                // Cells that are not selectable ignore the double click.
                if (panel.isCellSelectable(cell))
                    panel.openEventDialog(cell);
            }
        }
    }

    @Override public void mousePressed(MouseEvent e) {
        // While busy, a press only records its location for panning and disarms event creation.
        if (view.panel.isBusy()) {
            view.panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            dragOffset.setLocation(e.getPoint());
            armed=false;
            return;
        }

        dragOffset.setLocation(e.getPoint());

        CalendarEventCell cell=view.findCellAt(e.getPoint(), true);
        // The hovered cell becomes the dragged one only if a cell lies under the pointer and its
        // event is null or editable. Start and end are copied into startTime and endTime, which
        // the drag then edits until release.
        if (view.hovered!=null &&
                cell!=null && (cell.getEvent()==null || view.panel.getEventEditor().isEventEditable(cell.getEvent())) ) {
            view.dragged=view.hovered;
            view.hovered=null;
            view.dragged.startTime=view.dragged.getStart();
            view.dragged.endTime=view.dragged.getEnd();
            view.dragged.setRoundToDay(view.dragged.isEntireDay());
            view.dragged.setActive(true);
            Point point=e.getPoint();
            // A press within 3 pixels of either edge along the time axis picks the anchor. For
            // bounds y=40 and height 20, y=42 gives START and y=58 gives END, because 58 > 57. A
            // press in the middle leaves the anchor unchanged.
            if (view.getPanel().isHorizontal()) {
                if (point.x < cell.bounds.x+3)
                    cell.anchor = Anchor.START;
                else if (point.x > cell.bounds.getMaxX()-3d)
                    cell.anchor=Anchor.END;
            } else {
                if (point.y<cell.bounds.y+3)
                    cell.anchor = Anchor.START;
                else if (point.y>cell.bounds.getMaxY()-3d)
                    cell.anchor=Anchor.END;
            }
            view.repaint();
        }

        // A press on empty space clears the selection unless the panel is updating.
        if (cell==null && !view.getPanel().isUpdating())
            view.getPanel().clearEvents();

        // A selectable cell is added on a left or popup press. Otherwise, other buttons clear the
        // selection, and any cell's event is still added.
        if (cell!=null && view.getPanel().isCellSelectable(cell)) {
            if (GridBagHelper2.isPopup(e) || GridBagHelper2.isLeft(e)) {
                view.getPanel().addEvent(cell.getEvent());
            }
        } else {
            if (!GridBagHelper2.isPopup(e) && !GridBagHelper2.isLeft(e))
                view.getPanel().clearEvents();

            if (cell!=null)
                view.getPanel().addEvent(cell.getEvent());
        }

        if (cell==null)
            armed=true;

        // Shows the popup on press for platforms whose popup trigger is the press. mouseReleased
        // covers the others.
        if (cell!=null && e.isPopupTrigger()) {
            view.showPopup(e.getPoint(), cell);
        }

    }

    @Override public void mouseReleased(MouseEvent e) {

        if (view.panel.isBusy()) {
            view.panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            return;
        }

        // Ends the nudging that checkNudge may have started during the drag.
        view.panel.stopNudge();
        // resizing is set only for a cell newly drawn in mouseDragged, so this branch creates
        // rather than moves.
        if (view.resizing !=null) {
            CalEventListener ic=view.getPanel().getEventEditor();
            // A span whose start equals its end is dropped without creating anything.
            if (ic!=null && view.resizing.startTime!=view.resizing.endTime) {
                CalendarSource source=view.resizing.syncError;
                // syncError carries the source found under the pointer while drawing. If that
                // source is a collection, the first member the layout has is used, and no event is
                // created when none matches.
                if (source instanceof EventHolder) {
                    EventHolder collection=(EventHolder) source;
                    source=null;
                    Iterator iterator=collection.getEvents().iterator();
                    // take the first calendar of the collection that is selected in the panel
                    while (iterator.hasNext()) {
                        CalendarSource candidate=(CalendarSource) iterator.next();
                        if (view.getPanel().getEventLayout().hasEvent(candidate)) {
                            source=candidate;
                            break;
                        }
                    }
                }
                if (source!=null) {
                    GregorianCalendar pressedStart= TimeUtils.toCalendar(view.resizing.startTime,view.getTimeZone());
                    Calendar pressedEnd= TimeUtils.toCalendar(view.resizing.endTime,view.getTimeZone());
                    // A span that does not both start and end on midnight is rounded. The adjusted
                    // flag stops a cell from being rounded twice.
                    if (!view.resizing.adjusted
                            && !(TimeUtils.isMidnight(pressedStart)
                            && TimeUtils.isMidnight(pressedEnd))
                            && pressedEnd.after(pressedStart)) {
                        view.resizing.startTime=TimeUtils.roundTime(view.resizing.startTime,view.getTimeZone(),TimeUtils.ROUNDING_UNIT);
                        view.resizing.endTime=TimeUtils.roundTime(view.resizing.endTime,view.getTimeZone(),TimeUtils.ROUNDING_UNIT);
                        view.resizing.adjusted=true;
                    }
                    ic.createEvent("",view.resizing.startTime,view.resizing.endTime,view.resizing.isEntireDay(),source,false,new HashSet(0));
                }
            }
            // The drawn cell is discarded whether or not an event was created.
            view.resizing=null;
            view.dragged.anchor=Anchor.NONE;
            view.dragged=null;
            view.hovered=null;
            view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } else {
            if (view.dragged !=null) {
                if (view.getPanel().getEventEditor() !=null) {
                    // Sends the working start and end times chosen during the drag to the editor.
                    view.getPanel().getEventEditor().moveEvent(view.dragged.getEvent(),
                            view.dragged.startTime,
                            view.dragged.endTime,
                            view.dragged.isEntireDay(),
                            null, null, false);
                }
                view.dragged.anchor=Anchor.NONE;
                view.dragged=null;
                view.hovered=null;
                view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                // Relayout puts cells back at positions derived from the model after the drag.
                view.relayout();
            } else  {
                // A release without a drag only shows a popup, for platforms whose popup trigger
                // is the release.
                CalendarEventCell cell=view.getCellAt(e.getPoint());
                if (cell!=null && e.isPopupTrigger()) {
                    view.showPopup(e.getPoint(), cell);
                }
            }
        }

    }

    @Override public void mouseDragged(MouseEvent e) {
        // Busy mode pans instead of editing. Each drag event applies only its difference from the
        // previous point, because pressPoint is moved forward at the end.
        if (view.panel.isBusy() && pressPoint!=null) {
            int dx=e.getPoint().x-pressPoint.x;
            int dy=e.getPoint().y-pressPoint.y;
            if (dy!=0) {
                Point point=new Point(view.panel.getScrollPosition());
                // Scrolls against the drag direction: dragging down 5 pixels moves the scroll
                // position up 5.
                point.y+=-1*dy;
                view.panel.setScrollPosition(point);
            }
            if (dx!=0) {
                long l=view.panel.getLastUpdate();
                // Shifts the time origin by pixels times milliseconds per pixel. At 0.5 minutes
                // per pixel, a 4-pixel drag to the right gives -4 × 30000 = -120000 ms.
                long delta=-1*dx*Math.round(view.panel.getMinutesPerPixel()*60000.0);
                view.panel.setLastUpdate(l+delta);
            }
            pressPoint.setLocation(e.getPoint());
            return;
        }
        view.panel.getCalendarView().repaint();
        pressPoint.setLocation(e.getPoint());
        // The pointer is also recorded in panel coordinates before checkNudge reads it.
        view.panel.mousePoint.setLocation(SwingUtilities.convertPoint(view,pressPoint,view.panel));
        view.panel.checkNudge();
        // Once a cell is being dragged, later drag events only update its resize state.
        if (view.dragged!=null) {
            view.repaint();
            view.resizeCursor.updateResizeState(e.getPoint());
        } else if (view.getCellAt(dragOffset)==null
                && view.panel.isDragEnabled()
                && armed
                && Math.abs(view.panel.isHorizontal() ? pressPoint.x-dragOffset.x : pressPoint.y-dragOffset.y)>=12) {
            view.hovered = null;
            // The calendar under the press point must exist and be editable.
            CalendarSource irs=view.getEventSource(dragOffset);
            if (irs!=null && view.panel.getEventEditor().isCalendarEditable(irs)) {
                CalendarEventCell i = new CalendarEventCell(null,false,false,view.panel.getTimeZone());
                i.setSelectedState(true);
                CalendarPanel panel=view.getPanel();
                Point point=view.getPointFromPosition(dragOffset);
                i.setLocation(point);
                i.setRoundToDay(panel.isNarrow());
                // Times are ordered by drag direction, so startTime never comes from the later
                // point. Dragging forward anchors END, and dragging backward anchors START.
                if (panel.isHorizontal()) {
                    if (pressPoint.x>dragOffset.x) {
                        i.anchor=Anchor.END;
                        i.startTime=EventLayoutUtils.getTimeAtPoint(panel,dragOffset,i.isEntireDay());
                        i.endTime=EventLayoutUtils.getTimeAtPoint(panel,e.getPoint(),i.isEntireDay());
                    } else {
                        i.anchor=Anchor.START;
                        i.startTime=EventLayoutUtils.getTimeAtPoint(panel,e.getPoint(),i.isEntireDay());
                        i.endTime=EventLayoutUtils.getTimeAtPoint(panel,dragOffset,i.isEntireDay());
                    }
                    // Length along the time axis is the end position minus the cell's location,
                    // and its thickness is the event height.
                    i.setSize(new Dimension(view.getPanel().toMinutes(i.endTime)-point.x,
                            view.getEventHeight()));
                } else {
                    if (pressPoint.y>dragOffset.y) {
                        i.anchor=Anchor.END;
                        i.startTime=EventLayoutUtils.getTimeAtPoint(view.getPanel(),dragOffset,i.isEntireDay());
                        i.endTime=EventLayoutUtils.getTimeAtPoint(view.getPanel(),e.getPoint(),i.isEntireDay());
                    } else {
                        i.anchor=Anchor.START;
                        i.startTime=EventLayoutUtils.getTimeAtPoint(panel,e.getPoint(),i.isEntireDay());
                        i.endTime=EventLayoutUtils.getTimeAtPoint(panel,dragOffset,i.isEntireDay());
                    }
                    i.setSize(new Dimension(view.getEventHeight(),
                            view.getPanel().toMinutes(i.endTime)-point.y));
                }
                // A zero-length span sets no state, so the next drag event tries again.
                if (i.startTime==i.endTime) {
                    return;
                }
                // The target calendar is taken at the current point and kept in syncError for
                // release. If it is missing or not editable, nothing is assigned and no event
                // follows.
                CalendarSource source=view.getEventSource(e.getPoint());
                if (source!=null && view.panel.getEventEditor().isCalendarEditable(source)) {
                    i.syncError=source;
                    i.setActive(true);
                    view.resizing=i;
                    view.dragged=i;
                }
                view.repaint();
            }
        }
    }

    @Override public void mouseMoved(MouseEvent e) {
        pressPoint.setLocation(e.getPoint());
        // Tracks the pointer in panel coordinates and refreshes the resize cursor for the cell
        // beneath it.
        view.panel.mousePoint.setLocation(SwingUtilities.convertPoint(view,pressPoint,view.panel));
        view.resizeCursor.updateCursor(e.getPoint());
        view.panel.getCalendarView().repaint();
        // A transparent background also needs this view repainted.
        if (view.panel.getBackgroundMode()==CalendarPanel.BackgroundMode.TRANSPARENT)
            view.repaint();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        pressPoint.setLocation(e.getPoint());
        view.panel.mousePoint.setLocation(SwingUtilities.convertPoint(view,pressPoint,view.panel));
        view.panel.getCalendarView().repaint();
    }

    @Override
    public void mouseExited(MouseEvent mouseEvent) {
        // Resetting to the origin marks the pointer as outside the view for later repaints.
        pressPoint.setLocation(0,0);
        view.panel.getCalendarView().repaint();
    }
}
