/*
 * Lets a calendar grid accept dragged calendar events, showing a live preview of where the event
 * would land and committing it on drop. During a drag, each callback first decides from the
 * offered data flavors and source actions whether to accept and with which action. It then snaps
 * the preview to the time under the pointer and lays the grid out again. The preview is a
 * DailyEventSplitter held as the grid's hover event: it is created on enter, moved on over, and
 * cleared on exit and at the end of every drop. The drop handler reads the final start and end
 * from that preview and passes the event to the grid's event editor as a move or a copy.
 */
package com.selrenix.rest.gui.drag;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.calendar.EventTransferable;
import com.selrenix.rest.gui.calendar2.DailyEventSplitter;
import com.selrenix.rest.gui.calendar2.CalendarGrid;
import com.selrenix.rest.gui.dnd.TransferableEvent;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.tools.DateUtils2;
import com.selrenix.tools.transfer.CalendarDataFlavor;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GridDropListener implements DropTargetListener
{

  /**
   * Grid that owns the hover preview, the time lookup and the event editor; every callback works
   * through it.
   */
  private CalendarGrid calendar;

  /**
   * Result of the last updateDragAction call; dragEnter reads it to decide whether to build a
   * preview.
   */
  private boolean dropAllowed = false;

  public GridDropListener(CalendarGrid calendar)
  {
    this.calendar = calendar;
  }

  /*
   * Reduces the source actions to exactly copy or move; anything else becomes copy-or-move.
   */
  private int mapAction(int sourceActions)
  {
    // Example: source actions ACTION_COPY_OR_MOVE match neither test below and stay COPY_OR_MOVE,
    // while ACTION_MOVE alone yields MOVE.
    int dropAction = DnDConstants.ACTION_COPY_OR_MOVE;

    if (dropAction == DnDConstants.ACTION_COPY_OR_MOVE)
    {
      if ((sourceActions == DnDConstants.ACTION_MOVE))
      {
        dropAction = DnDConstants.ACTION_MOVE;
      }
      if ((sourceActions == DnDConstants.ACTION_COPY))
      {
        dropAction = DnDConstants.ACTION_COPY;
      }
    }

    return dropAction;
  }

  /**
   * Accepts or rejects the current drag. dropAction stays 0 (ACTION_NONE) only when none of the
   * three flavors is offered, because mapAction returns only COPY_OR_MOVE, MOVE or COPY.
   */
  private void updateDragAction(DropTargetDragEvent dtde)
  {
    int dropAction = 0;

    DataFlavor[] flavors = dtde.getTransferable().getTransferDataFlavors();
    for (DataFlavor f : flavors)
    {
    }

    if (dtde.isDataFlavorSupported(EventTransferable.EVENT_REFERENCE_FLAVOR))
    {
      dropAction = mapAction(dtde.getSourceActions());
    }
    else if (dtde.isDataFlavorSupported(CalendarDataFlavor.FLAVOR))
    {
      dropAction = mapAction(dtde.getSourceActions());
    }
    // Plain text
    else if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor))
    {
      dropAction = mapAction(dtde.getSourceActions());
    }

    // Not a recognized event
    if (dropAction == DnDConstants.ACTION_NONE)
    {
      dtde.rejectDrag();
      dropAllowed = false;
    }
    else
    {
      dropAllowed = true;
      if (dropAction == DnDConstants.ACTION_COPY)
      {
        dtde.acceptDrag(DnDConstants.ACTION_COPY);
      }
      else if (dropAction == DnDConstants.ACTION_MOVE)
      {
        dtde.acceptDrag(DnDConstants.ACTION_MOVE);
      }
      else
      {
        // When both copy and move remain possible, the action currently chosen for the drag is
        // accepted as is.
        dtde.acceptDrag(dtde.getDropAction());
      }
    }

  }

  /**
   * Moves the hover preview to the time under p, so a hover event must already be set. All-day
   * events snap to a day boundary in the grid's time zone, and other events are aligned relative
   * to their own start.
   */
  private void updateTarget(Point p)
  {
    DailyEventSplitter splitter = calendar.getHoverEvent();
    CalendarEvent event = splitter.getEvent();

    long time = calendar.getTimeAt(p);
    long snapped;
    if (event.isEntireDay())
    {
      snapped = DateUtils2.round(time, calendar.timeZoneSource.getTimeZone(), DateUtils2.ROUND_DAY);
    }
    else
    {
      snapped = DateUtils2.alignTime(time, event.getStart(), calendar.timeZoneSource.getTimeZone());
    }

    if (event instanceof TransferableEvent)
    {
      ((TransferableEvent) event).setStart(snapped);
    }

    // The splitter copies the event's start and end, so the preview shows the snapped times.
    splitter.setStart(event.getStart());
    splitter.setEnd(event.getEnd());

  }

  @Override
  public void dragEnter(DropTargetDragEvent dtde)
  {
    updateDragAction(dtde);
    if (dropAllowed)
    {
      // Wraps the dragged data in a new event, shown as a focused preview in this grid's calendar.
      // It must be installed as the hover event before updateTarget, which reads it.
      TransferableEvent event = new TransferableEvent(dtde.getTransferable());
      DailyEventSplitter splitter = new DailyEventSplitter(event, calendar);
      splitter.setSelectedCalendar(calendar.getEventSource());

      splitter.setFocused(true);

      calendar.setHoverEvent(splitter);

      updateTarget(dtde.getLocation());

      calendar.layoutEvents();

    }
  }

  @Override
  public void dragOver(DropTargetDragEvent dtde)
  {
    updateDragAction(dtde);

    // The preview exists only if dragEnter accepted the drag.
    if (calendar.getHoverEvent() != null)
    {
      updateTarget(dtde.getLocation());

      // Recomputes the per-day pieces after the start moved, before layout draws them.
      calendar.getHoverEvent().splitIntoDays();

      calendar.layoutEvents();

    }
  }

  @Override
  public void dropActionChanged(DropTargetDragEvent dtde)
  {
    updateDragAction(dtde);
    // Only the action changed, not the position, so a repaint is enough.
    calendar.repaint();
  }

  @Override
  public void dragExit(DropTargetEvent dte)
  {
    // Removing the preview and laying out again shows the grid as it was before the drag.
    calendar.setHoverEvent(null);

    calendar.layoutEvents();

  }

  @Override
  public void drop(DropTargetDropEvent event)
  {
    CalendarEvent theevent = null;
    try
    {
      // Only local transfers offering the copy flavor are committed; every other drop goes to the
      // rejection at the end.
      if (event.isDataFlavorSupported(EventTransferable.EVENT_COPY_FLAVOR) && event.isLocalTransfer())
      {
        try
        {
          EventTransferable te = (EventTransferable) event.getTransferable().getTransferData(EventTransferable.EVENT_COPY_FLAVOR);
          CalendarEvent ne = te.event;
          theevent = ne;

          int dropAction = mapAction(event.getSourceActions());
          if (dropAction != DnDConstants.ACTION_NONE)
          {
            boolean wantCopy = false;
            // Example: if the source allows both and the drop action chosen is COPY, wantCopy is
            // true; if the source allows MOVE only, it is false.
            if (dropAction == DnDConstants.ACTION_COPY_OR_MOVE)
            {
              wantCopy = event.getDropAction() == DnDConstants.ACTION_COPY;
            }
            else
            {
              wantCopy = dropAction == DnDConstants.ACTION_COPY;
            }

            CalendarSource from = ne.getCalendar();
            CalendarSource to = calendar.getEventSource();

            // The times come from the preview, as dragOver last snapped it, not from the
            // transferred event.
            long start = calendar.getHoverEvent().getStartMillis();
            long end = calendar.getHoverEvent().getEndMillis();

            // The source calendar comes from the dropped event and the target calendar from this
            // grid.
            calendar.getEventEditor().moveEvent(theevent, start, end, ne.isEntireDay(), from, to, wantCopy);

            calendar.setHoverEvent(null);

            /*
             * Indicate drop is complete and clean up.
             */
            event.acceptDrop(wantCopy ? DnDConstants.ACTION_COPY : DnDConstants.ACTION_MOVE);
            event.dropComplete(true);

            calendar.layoutEvents();

            // Returning here skips the rejection below.
            return;
          }

        }
        catch (UnsupportedFlavorException e)
        {
          e.printStackTrace();
          // fall through...
        }
        catch (IOException e)
        {
          e.printStackTrace();
          // fall through...
        }
      }
    }
    catch (Throwable ex)
    {
      // Any error, including one thrown by the editor, is logged, and the drop is then rejected
      // below.
      Logger.getLogger(GridDropListener.class.getName()).log(Level.SEVERE, "Error in Drop: ", ex);
    }

    // Reached on an unsupported flavor, a non-local transfer, a flavor or I/O error, or any other
    // thrown error; the preview is cleared in each case.
    event.rejectDrop();
    event.dropComplete(false);

    calendar.setHoverEvent(null);
    calendar.repaint();

  }

}
