/*
 * Turns mouse gestures on a CalendarGrid into selecting, creating and resizing calendar events. A
 * press stores pressPoint, updates the grid's set of chosen events and may promote the grid's
 * daily splitter to its active splitter with a resize anchor. A drag then either feeds the active
 * splitter through grid.dragHandler or, from empty space, builds a new whole-day
 * DailyEventSplitter. A release commits through the grid's CalEventListener: createEvent for a new
 * block or moveEvent for a splitter, then clears the grid's drag state. Every handler does nothing
 * while the grid is disabled.
 */
package com.selrenix.rest.gui.calendar2;

import com.selrenix.rest.gui.calendar.Anchor;
import com.selrenix.rest.gui.calendar.CalEventListener;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.tools.MouseTools;
import com.selrenix.tools.TimeTools;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.TimeZone;

import javax.swing.SwingUtilities;

public class TimelineMouseHandler extends MouseAdapter   {

//--------------------------------------------------------------------
//	member variables
//--------------------------------------------------------------------

    private CalendarGrid grid					= null;
    
    /**
     * Set by mousePressed and read by the later click, drag and release handlers. It is updated in
     * place with setLocation, so the same Point object is reused across gestures.
     */
    public Point pressPoint = new Point(0,0);
    /**
     * Holds the latest drag or hover position. It is written here but not read in this class.
     */
    public Point dragPoint = new Point(0,0);

//--------------------------------------------------------------------
//	constructors
//--------------------------------------------------------------------

    public TimelineMouseHandler(CalendarGrid calendarGrid)
    {
        grid = calendarGrid;
    }

//--------------------------------------------------------------------
//	methods
//--------------------------------------------------------------------

    @Override
	public void mouseClicked(MouseEvent e)
    {
        if(!grid.isEnabled())
            return;
        // Only a left double click acts. An empty spot can open the creation path, and a cell
        // opens its dialog if the grid is active.
        if(e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
        {
            CalendarEventCell cell = grid.getSelectableCellAt(e.getPoint());
            if(cell == null)
            {
                // Rechecks enabled together with editable, so a read-only grid ignores double
                // clicks on empty space.
                if(!grid.isEnabled() || !grid.isEditable())
                    return;
                CalEventListener editor = grid.getEventEditor();
                if(editor != null)
                {
                    // double click on an empty spot creates an all-day event for that day
                    long day = TimeTools.truncate(grid.getTimeAt(pressPoint), grid.timeZoneSource.getTimeZone(), TimeTools.DAY);
                    editor.createEvent("", day, TimeTools.nextDay(day), true, grid.getEventSource(), false, new HashSet(0));
                    return;
                }
            } else
                if(grid.isActive())
                {
                    grid.showDialog(cell);
                    return;
                }
        }
    }

    @Override
	public void mousePressed(MouseEvent e)
    {
        if(!grid.isEnabled())
            return;
        grid.requestFocusInWindow();

        pressPoint.setLocation(e.getPoint());
        CalendarEventCell cell = grid.getSelectableCellAt(e.getPoint());
        // A press on an editable cell, or on a cell with no event, promotes the pending daily
        // splitter to the active one. mouseDragged and mouseReleased then act on it.
        if(grid.getDailySplitter() != null && cell != null && (cell.getEvent() == null || grid.getEventEditor().isEventEditable(cell)))
        {
            grid.setSplitter(grid.getDailySplitter());
            grid.setDailySplitter(null);
            // Copies the computed bounds into the public start and end fields, which the drag
            // handler edits and mouseReleased passes to moveEvent.
            grid.getSplitter().start = grid.getSplitter().getStart();
            grid.getSplitter().end = grid.getSplitter().getEnd();
            grid.getSplitter().setUtc(grid.getSplitter().isEntireDay());
            Point point = e.getPoint();
            // pressing near a border of the cell resizes from that side
            if(point.x < (cell.getBounds()).x + 3)
                grid.getSplitter().setAnchor(Anchor.START);
            else
            if(point.x > cell.getBounds().getMaxX() - 3D)
                grid.getSplitter().setAnchor(Anchor.END);
            grid.repaint();
        }
        // Toggle logic for the chosen set: a press on empty space clears it. A normal press on a
        // chosen cell removes it. Any other press on a cell selects it, replacing the set on a
        // left press but adding to it on a right or popup press.
        if(cell == null && !grid.isEmpty())
            grid.clearEvents();
        if(cell != null && grid.containsEvent(cell.getEvent()))
        {
            if(!MouseTools.isPopupTrigger(e) && !MouseTools.isRightClick(e))
                grid.removeEvent(cell.getEvent());
        } else
        {
            if(!MouseTools.isPopupTrigger(e) && !MouseTools.isRightClick(e))
                grid.clearEvents();
            if(cell != null)
                grid.addEvent(cell.getEvent());
        }
    }

    @Override
	public void mouseReleased(MouseEvent e)
    {
        if(!grid.isEnabled())
            return;
        // A selected event exists only after a drag over empty space, so this branch creates a new
        // event. The splitter branch below instead moves an existing one.
        if(grid.getSelectedEvent() != null)
        {
            long start = grid.getSelectedEvent().start;
            long end = grid.getSelectedEvent().end;
            // keep the range non-empty: one day or at least 15 minutes
            if(grid.getSelectedEvent().getAnchor() == Anchor.END)
            {
                // For an END anchor, a collapsed range is widened backwards. A whole-day block
                // gets start = previous day, and a timed block gets start = end minus the fixed
                // 0xdbba0 span.
                if(end <= start)
                {
                    if(grid.getSelectedEvent().isUtc())
                        start = TimeTools.previousDay(end);
                    else
                        start = end - 0xdbba0L;
                }
            } else
            if(start >= end)
            {
                if(grid.getSelectedEvent().isUtc())
                    end = TimeTools.nextDay(start);
                else
                    end = start + 0xdbba0L;
            }
            // Last guard in case the widening above still leaves start not before end.
            if(start >= end)
                end = start + 0xdbba0L;
            CalEventListener editor = grid.getEventEditor();
            // This tests the block's own start and end, not the widened local start and end, so a block whose
            // stored range is empty creates no event.
            if(editor != null && grid.getSelectedEvent().start != grid.getSelectedEvent().end)
            {
                editor.createEvent("", start, end, grid.getSelectedEvent().utc, grid.getEventSource(), false, new HashSet(0));
            }
            grid.setSelectedEvent(null);
            grid.setSplitter(null);
            grid.setDailySplitter(null);
            grid.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } else
        if(grid.getSplitter() != null)
        {
            // Sends the splitter's edited start and end, with its entire-day flag, to the editor.
            // Drag state is then reset and events are laid out again.
            if(grid.getEventEditor() != null)
        	{
            	grid.getEventEditor().moveEvent(grid.getSplitter().getEvent(), grid.getSplitter().start, grid.getSplitter().end, grid.getSplitter().isEntireDay(), null, null, false);
        	}
            grid.getSplitter().setAnchor(Anchor.NONE);
            grid.setSplitter(null);
            grid.setSelectedEvent(null);
            grid.setDailySplitter(null);
            grid.layoutEvents();
            grid.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    @Override
	public void mouseDragged(MouseEvent e)
    {
        if(!grid.isEnabled())
            return;
        // Drags act only while both a selected and a target calendar are set on the callback.
        if(grid.getCallback().getSelectedCalendar() != null && grid.getCallback().getTargetCalendar() != null)
        {
            if(!grid.isEditable())
                return;
            dragPoint.setLocation(e.getPoint());
            TimeZone timezone = grid.timeZoneSource.getTimeZone();
            // After a block exists, each further drag goes through dragHandler and re-splits the
            // block per day before repainting.
            if(grid.getSplitter() != null)
            {
            	grid.dragHandler.mouseDragged(e.getPoint());
            	grid.getSplitter().splitIntoDays();
            	grid.layoutEvents();
            	grid.repaint();
            } else
            if(grid.getSelectableCellAt(pressPoint) == null && Math.abs(pressPoint.x - e.getPoint().x) > 15)
            {
                CalendarSource source = grid.getEventSource();
                if(grid.getEventEditor().isCalendarEditable(source) && source != null)
                {
                    // dragging over empty space creates a new block spanning whole days
                    DailyEventSplitter splitter = new DailyEventSplitter(null, grid);
                    splitter.setSelected(true);
                    splitter.splitIntoDays();
                    long pressTime = grid.getTimeAt(pressPoint);
                    long dragTime = grid.getTimeAt(e.getPoint());
                    long pressDay = TimeTools.truncate(pressTime, timezone, TimeTools.DAY);
                    long dragDay = TimeTools.truncate(dragTime, timezone, TimeTools.DAY);
                    // Movement counts as rightward unless the pointer is more than 5 px left of
                    // the press. Example: press on day 3 and drag to day 5 gives start = day 3 at
                    // midnight and end = day 6 at midnight, anchored at END.
                    if(e.getPoint().x >= pressPoint.x - 5)
                    {
                        long end = TimeTools.nextDay(dragDay);
                        splitter.setAnchor(Anchor.END);
                        splitter.start = pressDay;
                        splitter.end = end;
                    } else
                    {
                        splitter.setAnchor(Anchor.START);
                        splitter.end = TimeTools.nextDay(pressDay);
                        splitter.start = dragDay;
                    }
                    // An empty range installs nothing, so the next drag tries again.
                    if(splitter.start == splitter.end)
                        return;
                    splitter.calendar = source;
                    splitter.setUtc(true);
                    splitter.setContinuesAfter(true);
                    // Storing the splitter as both selected event and splitter sends later drags
                    // to the branch above and the release to createEvent.
                    grid.setSelectedEvent(splitter);
                    grid.setSplitter(splitter);
                    grid.layoutEvents();
                    grid.repaint();
                }
            }
            return;
        }
    }

    @Override
	public void mouseMoved(MouseEvent e)
    {
        if(!grid.isEnabled())
            return;
        if(!grid.isEditable())
            return;
        dragPoint.setLocation(e.getPoint());
        // Hover positions go to the same dragHandler used during drags, so it can react before any
        // press.
        grid.dragHandler.mouseMoved(e.getPoint());
    }
}
