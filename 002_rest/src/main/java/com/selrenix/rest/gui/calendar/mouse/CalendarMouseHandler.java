package com.selrenix.rest.gui.calendar.mouse;

import com.selrenix.rest.event.EventSource;
import com.selrenix.rest.gui.calendar.Anchor;
import com.selrenix.rest.gui.calendar.CalendarPanel;
import com.selrenix.rest.gui.calendar.EventEditor;
import com.selrenix.rest.gui.calendar.EventLayoutUtils;
import com.selrenix.rest.mfdata.calendar.CalendarCollection;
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

public class CalendarMouseHandler extends MouseAdapter {
    public static final int DEFAULT_MINUTES = 10 * 60;
    private CalendarView view;
    public Point pressPoint= new Point(0,0);
    public Point dragOffset=new Point(0,0);
    public boolean armed=false;
    public CalendarMouseHandler(CalendarView calendarView) {
        this.view=calendarView;
    }

    @Override public void mouseClicked(MouseEvent e) {
        if (e.getClickCount()==2 && SwingUtilities.isLeftMouseButton(e)) {
            CalendarEventCell cell=view.getCellAt(e.getPoint(),true);
            if (cell==null) {
                if (view.grid.canCreate()) {
                    boolean allDay = view.grid.isAllDayArea();
                    long start = EventLayoutUtils.pointToTime(view.getPanel(), e.getPoint(), allDay);
                    long end;
                    // An all-day event runs to the end of the clicked day.
                    if (!allDay) {
                        // one hour by default
                        end = start + 3600000L;
                    } else {
                        end = TimeUtils.toDayEnd(start);
                    }
                    EventEditor editor = view.getPanel().getEditor();
                    if (editor != null) {
                        EventSource source = view.getEventSource(e.getPoint());
                        if (source != null) {
                            // The editor opens only when an editor exists and the point has an
                            // event source.
                            editor.update("", start, end, allDay, source, false, new HashSet(0));
                        }
                    }
                }
            } else {
                CalendarPanel panel = view.getPanel();
                if (panel.isOpenable(cell))
                    panel.setSelected(cell);
            }
        }
    }

    @Override public void mousePressed(MouseEvent e) {
        // In move mode the press only records the start point and disarms creation, so no cell is
        // grabbed or selected.
        if (view.grid.canMove()) {
            view.grid.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            dragOffset.setLocation(e.getPoint());
            armed=false;
            return;
        }

        dragOffset.setLocation(e.getPoint());

        CalendarEventCell cell=view.getCellAt(e.getPoint(), true);
        if (view.hoveredCell!=null &&
                cell!=null && (cell.getEvent()==null || view.grid.getEventEditor().canModify(cell.getEvent())) ) {
            view.pressedCell=view.hoveredCell;
            view.hoveredCell=null;
            // The cell's current times are copied so the drag can edit them and release can pass
            // them to reschedule.
            view.pressedCell.startTime=view.pressedCell.getStart();
            view.pressedCell.endTime=view.pressedCell.getEnd();
            view.pressedCell.setEntireDay(view.pressedCell.isEntireDay());
            view.pressedCell.setActive(true);
            Point point=e.getPoint();
            // A press within 3 pixels of the cell's start or end edge picks that edge for
            // resizing. Otherwise the anchor is left as it was.
            if (view.getPanel().isVertical()) {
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

        // A press on empty space clears the selection unless the panel keeps it.
        if (cell==null && !view.getPanel().keepsSelection())
            view.getPanel().clearSelection();

        if (cell!=null && view.getPanel().isSelectable(cell.getEvent())) {
            if (GridBagHelper2.isPopup(e) || GridBagHelper2.isLeft(e)) {
                view.getPanel().addToSelection(cell.getEvent());
            }
        } else {
            // A press that is neither a popup nor a left press clears the selection before
            // selecting the single event.
            if (!GridBagHelper2.isPopup(e) && !GridBagHelper2.isLeft(e))
                view.getPanel().clearSelection();

            if (cell!=null)
                view.getPanel().select(cell.getEvent());
        }

        if (cell==null)
            armed=true;

        // Popups are checked on both press and release because platforms differ on which event is
        // the popup trigger.
        if (cell!=null && e.isPopupTrigger()) {
            view.showPopup(e.getPoint(), cell);
        }

    }

    @Override public void mouseReleased(MouseEvent e) {

        // In move mode, returning before endDrag keeps the hand cursor and leaves any cell state
        // alone.
        if (view.grid.canMove()) {
            view.grid.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            return;
        }

        view.grid.endDrag();
        if (view.newCell !=null) {
            EventEditor ic=view.getPanel().getEditor();
            // A span with equal start and end is dropped without opening the editor.
            if (ic!=null && view.newCell.startTime!=view.newCell.endTime) {
                EventSource source=view.newCell.eventSource;
                // A collection is replaced by its first calendar that is selected in the panel. If
                // none is selected, source stays null and no event is created.
                if (source instanceof CalendarCollection) {
                    CalendarCollection collection=(CalendarCollection) source;
                    source=null;
                    Iterator iterator=collection.getCalendars().iterator();
                    // take the first calendar of the collection that is selected in the panel
                    while (iterator.hasNext()) {
                        EventSource candidate=(EventSource) iterator.next();
                        if (view.getPanel().getCalendarSelection().isSelected(candidate)) {
                            source=candidate;
                            break;
                        }
                    }
                }
                if (source!=null) {
                    GregorianCalendar pressedStart= TimeUtils.toCalendar(view.newCell.startTime,view.getTimeZone());
                    Calendar pressedEnd= TimeUtils.toCalendar(view.newCell.endTime,view.getTimeZone());
                    // Only a span that both starts and ends on midnight is rounded. The adjusted
                    // flag stops a cell from being rounded twice.
                    if (!view.newCell.adjusted
                            && TimeUtils.isMidnight(pressedStart)
                            && TimeUtils.isMidnight(pressedEnd)
                            && pressedEnd.after(pressedStart)) {
                        view.newCell.startTime=TimeUtils.roundTime(view.newCell.startTime,view.getTimeZone(),TimeUtils.ROUNDING_UNIT);
                        view.newCell.endTime=TimeUtils.roundTime(view.newCell.endTime,view.getTimeZone(),TimeUtils.ROUNDING_UNIT);
                        view.newCell.adjusted=true;
                    }
                    ic.update("",view.newCell.startTime,view.newCell.endTime,view.newCell.isAllDay(),source,false,new HashSet(0));
                }
            }
            view.newCell=null;
            // pressedCell is non-null here because mouseDragged always sets it together with
            // newCell.
            view.pressedCell.anchor=Anchor.NONE;
            view.pressedCell=null;
            view.hoveredCell=null;
            view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } else {
            if (view.pressedCell !=null) {
                if (view.getPanel().getEditor() !=null) {
                    // The drag changed only the cell's startTime and endTime copies. They are
                    // handed to the editor here.
                    view.getPanel().getEditor().reschedule(view.pressedCell.getEvent(),
                            view.pressedCell.startTime,
                            view.pressedCell.endTime,
                            view.pressedCell.isEntireDay(),
                            null, null, false);
                }
                view.pressedCell.anchor=Anchor.NONE;
                view.pressedCell=null;
                view.hoveredCell=null;
                view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                view.updateCells();
            } else  {
                CalendarEventCell cell=view.getCellUnder(e.getPoint());
                if (cell!=null && e.isPopupTrigger()) {
                    view.showPopup(e.getPoint(), cell);
                }
            }
        }

    }

    @Override public void mouseDragged(MouseEvent e) {
        // In move mode a drag pans instead of editing. pressPoint holds the last pointer position,
        // so dx and dy are per-event steps, not totals from the press.
        if (view.grid.canMove() && pressPoint!=null) {
            int dx=e.getPoint().x-pressPoint.x;
            int dy=e.getPoint().y-pressPoint.y;
            if (dy!=0) {
                Point point=new Point(view.grid.getViewPosition());
                point.y+=-1*dy;
                view.grid.setViewPosition(point);
            }
            if (dx!=0) {
                long l=view.grid.getScrollOffset();
                // Horizontal panning moves the time offset by dx times round(dayWidth * 60000).
                // For example, a day width of 2.0 and dx = 5 give -5 * 120000 = -600000.
                long delta=-1*dx*Math.round(view.grid.getDayWidth()*60000.0);
                view.grid.setScrollOffset(l+delta);
            }
            pressPoint.setLocation(e.getPoint());
            return;
        }
        view.grid.getOverlay().repaint();
        pressPoint.setLocation(e.getPoint());
        view.grid.cursorPoint.setLocation(SwingUtilities.convertPoint(view,pressPoint,view.grid));
        view.grid.updatePointer();
        if (view.pressedCell!=null) {
            view.repaint();
            view.dragSupport.dragTo(e.getPoint());
        } else if (view.getCellUnder(dragOffset)==null
                && view.grid.canCreate()
                && armed
                && Math.abs(view.grid.isVerticalLayout() ? pressPoint.x-dragOffset.x : pressPoint.y-dragOffset.y)>=12) {
            view.resetHover();
            EventSource irs=view.getEventSource(dragOffset);
            if (irs!=null && view.grid.getEventEditor().canModify(irs)) {
                CalendarEventCell i = new CalendarEventCell(null,false,false,view.grid.getDefaultOptions());
                i.setNew(true);
                CalendarPanel panel=view.getPanel();
                Point point=view.snapToGrid(dragOffset);
                i.setPosition(point);
                i.setEntireDay(panel.isAllDayMode());
                if (panel.isVertical()) {
                    // Dragging past the press point grows the end; dragging before it grows the
                    // start. Either way startTime stays at or before endTime.
                    if (pressPoint.x>dragOffset.x) {
                        i.anchor=Anchor.END;
                        i.startTime=EventLayoutUtils.pointToTime(panel,dragOffset,i.isAllDay());
                        i.endTime=EventLayoutUtils.pointToTime(panel,e.getPoint(),i.isAllDay());
                    } else {
                        i.anchor=Anchor.START;
                        i.startTime=EventLayoutUtils.pointToTime(panel,e.getPoint(),i.isAllDay());
                        i.endTime=EventLayoutUtils.pointToTime(panel,dragOffset,i.isAllDay());
                    }
                    i.setSize(new Dimension(view.getPanel().timeToPixel(i.endTime)-point.x,
                            view.getCellThickness()));
                } else {
                    if (pressPoint.y>dragOffset.y) {
                        i.anchor=Anchor.END;
                        i.startTime=EventLayoutUtils.pointToTime(view.getPanel(),dragOffset,i.isAllDay());
                        i.endTime=EventLayoutUtils.pointToTime(view.getPanel(),e.getPoint(),i.isAllDay());
                    } else {
                        i.anchor=Anchor.START;
                        i.startTime=EventLayoutUtils.pointToTime(panel,e.getPoint(),i.isAllDay());
                        i.endTime=EventLayoutUtils.pointToTime(panel,dragOffset,i.isAllDay());
                    }
                    i.setSize(new Dimension(view.getCellThickness(),
                            view.getPanel().timeToPixel(i.endTime)-point.y));
                }
                // A zero-length span creates nothing and leaves newCell and pressedCell unset.
                if (i.startTime==i.endTime) {
                    return;
                }
                EventSource source=view.getEventSource(e.getPoint());
                if (source!=null) {
                    i.eventSource=source;
                    i.setActive(true);
                    // newCell and pressedCell point to the same cell. mouseReleased relies on this
                    // when it clears pressedCell.anchor on the newCell path.
                    view.newCell=i;
                    view.pressedCell=i;
                }
                view.repaint();
            }
        }
    }

    @Override public void mouseMoved(MouseEvent e) {
        pressPoint.setLocation(e.getPoint());
        view.grid.cursorPoint.setLocation(SwingUtilities.convertPoint(view,pressPoint,view.grid));
        view.dragSupport.updateHover(e.getPoint());
        view.grid.getOverlay().repaint();
        // With a transparent background the whole view is repainted, not just the overlay.
        if (view.grid.getBackgroundMode()==CalendarPanel.BackgroundMode.TRANSPARENT)
            view.repaint();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        pressPoint.setLocation(e.getPoint());
        view.grid.cursorPoint.setLocation(SwingUtilities.convertPoint(view,pressPoint,view.grid));
        view.grid.getOverlay().repaint();
    }

    @Override
    public void mouseExited(MouseEvent mouseEvent) {
        // Resetting to the origin marks that the pointer has left the view.
        pressPoint.setLocation(0,0);
        view.grid.getOverlay().repaint();
    }
}
