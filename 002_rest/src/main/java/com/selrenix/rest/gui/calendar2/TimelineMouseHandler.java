package com.selrenix.rest.gui.calendar2;

import com.selrenix.rest.gui.calendar.Anchor;
import com.selrenix.rest.gui.calendar.EventEditor;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.event.EventSource;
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
     * Both points are changed in place with setLocation, so anything holding these references sees
     * each new position.
     */
    public Point pressPoint = new Point(0,0);
    public Point dragPoint = new Point(0,0);

//--------------------------------------------------------------------
//	constructors
//--------------------------------------------------------------------

    public TimelineMouseHandler(CalendarGrid grid1)
    {
        grid = grid1;
    }

//--------------------------------------------------------------------
//	methods
//--------------------------------------------------------------------

    @Override
	public void mouseClicked(MouseEvent e)
    {
        if(!grid.isEnabled())
            return;
        if(e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
        {
            CalendarEventCell cell = grid.cellAt(e.getPoint());
            if(cell == null)
            {
                if(!grid.isEnabled() || !grid.canCreateEvent())
                    return;
                EventEditor editor = grid.getEditor();
                if(editor != null)
                {
                    // double click on an empty spot creates an all-day event for that day
                    long l = TimeTools.truncate(grid.timeAt(pressPoint), grid.settings.getTimeZone(), TimeTools.DAY);
                    editor.createEvent("", l, TimeTools.nextDay(l), true, grid.getEventSource(), false, new HashSet(0));
                    return;
                }
            } else
                if(grid.isCellSelectable())
                {
                    grid.selectCell(cell);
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
        CalendarEventCell cell = grid.cellAt(e.getPoint());
        if(grid.getSelectedCell() != null && cell != null && (cell.getBlock() == null || grid.getEditor().canEditCell(cell)))
        {
            // The cell moved is the selected one, which need not be the cell under the pointer.
            grid.setDragCell(grid.getSelectedCell());
            grid.setDragEnd(null);
            // The drag works on these copies; mouseReleased sends them to the editor.
            grid.getDragCell().start = grid.getDragCell().getStart();
            grid.getDragCell().end = grid.getDragCell().getEnd();
            grid.getDragCell().setVisible(grid.getDragCell().isEntireDay());
            Point point = e.getPoint();
            // pressing near a border of the cell resizes from that side
            if(point.x < (cell.getBounds()).x + 3)
                grid.getDragCell().setAnchor(Anchor.START);
            else
            if(point.x > cell.getBounds().getMaxX() - 3D)
                grid.getDragCell().setAnchor(Anchor.END);
            grid.repaint();
        }
        if(cell == null && !grid.isEditing())
            grid.clearSelection();
        if(cell != null && grid.isBlockSelected(cell.getBlock()))
        {
            // A right-click on an already selected block opens the popup and keeps the selection.
            if(MouseTools.isPopupTrigger(e) || MouseTools.isRightClick(e))
                grid.showPopup(cell.getBlock());
        } else
        {
            // A right-click on an unselected block keeps the existing selection before selecting
            // that block.
            if(!MouseTools.isPopupTrigger(e) && !MouseTools.isRightClick(e))
                grid.clearSelection();
            if(cell != null)
                grid.selectBlock(cell.getBlock());
        }
    }

    @Override
	public void mouseReleased(MouseEvent e)
    {
        if(!grid.isEnabled())
            return;
        if(grid.getDragStart() != null)
        {
            long l = grid.getDragStart().start;
            long l2 = grid.getDragStart().end;
            // keep the range non-empty: one day or at least 15 minutes
            if(grid.getDragStart().getAnchor() == Anchor.END)
            {
                if(l2 <= l)
                {
                    if(grid.getDragStart().snapToDays())
                        l = TimeTools.previousDay(l2);
                    else
                        l = l2 - 0xdbba0L;
                }
            } else
            if(l >= l2)
            {
                if(grid.getDragStart().snapToDays())
                    l2 = TimeTools.nextDay(l);
                else
                    l2 = l + 0xdbba0L;
            }
            // Final guard for a range still empty or inverted after the adjustments above; it
            // forces a 15 minute length.
            if(l >= l2)
                l2 = l + 0xdbba0L;
            EventEditor editor = grid.getEditor();
            // This tests the block's own start and end, not the widened l and l2, so a block whose
            // stored range is empty creates no event.
            if(editor != null && grid.getDragStart().start != grid.getDragStart().end)
            {
                editor.createEvent("", l, l2, grid.getDragStart().allDay, grid.getEventSource(), false, new HashSet(0));
            }
            grid.setDragStart(null);
            grid.setDragCell(null);
            grid.setDragEnd(null);
            // Cursor type 0 is Cursor.DEFAULT_CURSOR.
            grid.setCursor(Cursor.getPredefinedCursor(0));
        } else
        if(grid.getDragCell() != null)
        {
            if(grid.getEditor() != null)
        	{
            	grid.getEditor().updateEvent(grid.getDragCell().getEvent(), grid.getDragCell().start, grid.getDragCell().end, grid.getDragCell().isEntireDay(), null, null, false);
        	}
            grid.getDragCell().setAnchor(Anchor.NONE);
            grid.setDragCell(null);
            grid.setDragStart(null);
            grid.setDragEnd(null);
            grid.updateLayout();
            grid.setCursor(Cursor.getPredefinedCursor(0));
        }
    }

    @Override
	public void mouseDragged(MouseEvent e)
    {
        if(!grid.isEnabled())
            return;
        if(grid.getModel().getFirst() != null && grid.getModel().getLast() != null)
        {
            if(!grid.canCreateEvent())
                return;
            dragPoint.setLocation(e.getPoint());
            TimeZone timezone = grid.settings.getTimeZone();
            if(grid.getDragCell() != null)
            {
            	grid.cursorHandler.dragTo(e.getPoint());
            	grid.getDragCell().recalculate();
            	grid.updateLayout();
            	grid.repaint();
            } else
            if(grid.cellAt(pressPoint) == null && Math.abs(pressPoint.x - e.getPoint().x) > 15)
            {
                EventSource source = grid.getEventSource();
                if(grid.getEditor().acceptsSource(source) && source != null)
                {
                    // dragging over empty space creates a new block spanning whole days
                    EventBlock c_ = new EventBlock(null, grid);
                    c_.setEditable(true);
                    c_.recalculate();
                    long l1 = grid.timeAt(pressPoint);
                    long l3 = grid.timeAt(e.getPoint());
                    long l4 = TimeTools.truncate(l1, timezone, TimeTools.DAY);
                    long l5 = TimeTools.truncate(l3, timezone, TimeTools.DAY);
                    // Rightward drags, or leftward by 5 px or less, anchor at END. Pressing on day
                    // 3 and dragging to day 5 gives day 3 00:00 up to day 6 00:00.
                    if(e.getPoint().x >= pressPoint.x - 5)
                    {
                        long l2 = TimeTools.nextDay(l5);
                        c_.setAnchor(Anchor.END);
                        c_.start = l4;
                        c_.end = l2;
                    } else
                    {
                        c_.setAnchor(Anchor.START);
                        // Leftward drags run from the pointer's day to the end of the pressed day.
                        c_.end = TimeTools.nextDay(l4);
                        c_.start = l5;
                    }
                    if(c_.start == c_.end)
                        return;
                    c_.source = source;
                    c_.setVisible(true);
                    c_.setSelected(true);
                    // The same block is both drag start and drag cell; on release the drag start
                    // branch runs first, so a new event is created rather than an existing one
                    // updated.
                    grid.setDragStart(c_);
                    grid.setDragCell(c_);
                    grid.updateLayout();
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
        if(!grid.canCreateEvent())
            return;
        dragPoint.setLocation(e.getPoint());
        grid.cursorHandler.updateCursor(e.getPoint());
    }
}
