/*
 * Accepts drags into the month view and shows a live preview of where the event will land. On
 * entry a dropping bubble is built from the transferable. Each drag movement snaps that bubble's
 * start to the time under the mouse. On drop, the preview's start and end are passed to the view's
 * change handler as a move or a copy. updateDropMode runs on every drag event, accepts or rejects
 * from the offered flavors, and records the outcome in dropAllowed, which dragEnter reads before
 * building the preview. dragExit and every way out of drop clear the dropping bubble.
 */
package com.selrenix.rest.gui.calendar.dragdrop;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.calendar.EventTransferable;
import com.selrenix.rest.gui.calendar.interaction.BubbleCollection;
import com.selrenix.rest.gui.calendar.interaction.CalendarMonthView;
import com.selrenix.rest.gui.calendar.bubble.dnd.BubbleTransferable;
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

public class BubbleDropTarget implements DropTargetListener {
    private CalendarMonthView stripe;

    /**
     * Set by updateDropMode and read only by dragEnter; it stays false until the first drag event.
     */
    private boolean dropAllowed = false;

    public BubbleDropTarget(CalendarMonthView argStripe) {
        stripe = argStripe;
    }

    /**
     * Maps the source's allowed actions to a mode. Exactly ACTION_MOVE gives MOVE and exactly
     * ACTION_COPY gives COPY. Anything else, such as ACTION_COPY_OR_MOVE, stays
     * ACTION_COPY_OR_MOVE, so the user's current drop action decides later.
     */
    private int chooseDropMode(int actions) {
        int dropMode = DnDConstants.ACTION_COPY_OR_MOVE;

        if (dropMode == DnDConstants.ACTION_COPY_OR_MOVE) {
            //give the user a preference
            if (actions == DnDConstants.ACTION_MOVE) {
                dropMode = DnDConstants.ACTION_MOVE;
            }
            if (actions == DnDConstants.ACTION_COPY) {
                dropMode = DnDConstants.ACTION_COPY;
            }
        }
        return dropMode;
    }

    private void updateDropMode(DropTargetDragEvent dtde) {
        DataFlavor[] x = dtde.getTransferable().getTransferDataFlavors();

        for (DataFlavor y : x) {
        }

        int dropMode;
        // Event references, calendar data and plain strings are all accepted the same way; any
        // other transferable gets mode 0 and is rejected.
        if (dtde.isDataFlavorSupported(EventTransferable.EVENT_REFERENCE_FLAVOR)) {
            dropMode = chooseDropMode(dtde.getSourceActions());
        } else if (dtde.isDataFlavorSupported(CalendarDataFlavor.FLAVOR)) {
            dropMode = chooseDropMode(dtde.getSourceActions());
        } else if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            //if the data is a string
            dropMode = chooseDropMode(dtde.getSourceActions());
        } else {
            dropMode = 0;
        }

        if (dropMode == 0) {
            dtde.rejectDrag();
            dropAllowed = false;
        } else {
            dropAllowed = true;
            if (dropMode == DnDConstants.ACTION_COPY) {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            } else if (dropMode == DnDConstants.ACTION_MOVE) {
                dtde.acceptDrag(DnDConstants.ACTION_MOVE);
            } else {
                // For ACTION_COPY_OR_MOVE the drag is accepted with whatever action the user
                // currently chooses.
                dtde.acceptDrag(dtde.getDropAction());
            }
        }
    }

    /**
     * Moves the preview to the mouse: the time under the point becomes the new start, and the edit
     * span is copied from the shifted event so that drop can read it later.
     */
    private void moveBubbleTo(Point mouse) {
        BubbleCollection droppingBubble = stripe.getDroppingBubble();
        CalendarEvent e = droppingBubble.getEntry();


        long newtime = stripe.getTimeAtPoint(mouse);
        // When isEntireDay() is true, the time is rounded to a whole day in the view's zone.
        // Otherwise it goes through DateUtils2.alignTime with e.getStart().
        if (e.isEntireDay()) {
            newtime = DateUtils2.round(newtime, stripe.getTimeZone(), DateUtils2.ROUND_DAY);
        } else {
            newtime = DateUtils2.alignTime(newtime, e.getStart(), stripe.getTimeZone());
        }

        // Only a BubbleTransferable entry is shifted; for any other entry type the edit span is
        // refreshed from the unchanged event.
        if (e instanceof BubbleTransferable) {
            ((BubbleTransferable) e).shiftStart(newtime);
        }
        droppingBubble.setEditStart(e.getStart());
        droppingBubble.setEditEnd(e.getEnd());
    }

    public void dragEnter(DropTargetDragEvent dtde) {
        updateDropMode(dtde);
        if (dropAllowed) {
            // Wraps the dragged data in a new entry, puts it in the view's current calendar as a
            // dropping preview, and places it under the mouse at once.
            BubbleTransferable ev = new BubbleTransferable(dtde.getTransferable());
            BubbleCollection dropBubble = new BubbleCollection(ev, stripe);
            dropBubble.setCalendar(stripe.getEventSettings());
            dropBubble.setDropping(true);
            stripe.setDroppingBubble(dropBubble);
            moveBubbleTo(dtde.getLocation());
            stripe.layoutBubbles();
        }
    }

    public void dragOver(DropTargetDragEvent dtde) {
        updateDropMode(dtde);
        // A preview exists only if dragEnter accepted the drag, so a rejected drag is never moved.
        if (stripe.getDroppingBubble() != null) {
            moveBubbleTo(dtde.getLocation());
            // The bubbles are rebuilt because the entry's span has just changed.
            stripe.getDroppingBubble().rebuildBubbles();
            stripe.layoutBubbles();
        }
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
        updateDropMode(dtde);
        stripe.repaint();
    }

    public void dragExit(DropTargetEvent dte) {
        stripe.setDroppingBubble((BubbleCollection) null);
        stripe.layoutBubbles();
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        try {
            // Only local transfers that offer the event copy flavor are handled; anything else
            // falls through to the rejection below.
            if (dtde.isDataFlavorSupported(EventTransferable.EVENT_COPY_FLAVOR) && dtde.isLocalTransfer()) {

                try {
                    EventTransferable et = (EventTransferable) dtde.getTransferable().getTransferData(EventTransferable.EVENT_COPY_FLAVOR);

                    CalendarEvent newEvent = et.event;
                    CalendarEvent originalEvent = newEvent;

                    int dropMode = chooseDropMode(dtde.getSourceActions());
                    if (dropMode == 0) {
                        //this shouldn't have happened
                    } else {
                        //determine if we want to copy or move
                        boolean copy;
                        // With ACTION_COPY_OR_MOVE the user's drop action decides: a drop action
                        // of ACTION_COPY copies, and any other action moves.
                        if (dropMode == DnDConstants.ACTION_COPY_OR_MOVE) {
                            copy = dtde.getDropAction() == DnDConstants.ACTION_COPY;
                        } else {
                            copy = dropMode == DnDConstants.ACTION_COPY;
                        }

                        CalendarSource srcCalendar = newEvent.getCalendar();
                        CalendarSource destCalendar = stripe.getEventSettings();
                        // Start and end come from the preview as moveBubbleTo last placed it, not
                        // from the transferred event. If there is no preview, the exception is
                        // caught below and the drop is rejected.
                        long start = stripe.getDroppingBubble().getEditStart();
                        long end = stripe.getDroppingBubble().getEditEnd();
                        stripe.getChangeHandler().moveEvent(originalEvent, start, end, newEvent.isEntireDay(), srcCalendar, destCalendar, copy);
                        stripe.setDroppingBubble((BubbleCollection) null);

                        dtde.acceptDrop(copy ? DnDConstants.ACTION_COPY : DnDConstants.ACTION_MOVE);
                        dtde.dropComplete(true);
                        stripe.layoutBubbles();

                        // Returning here skips the rejection block, which runs for every other
                        // path, caught exceptions included.
                        return;
                    }
                } catch (UnsupportedFlavorException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Throwable ex) {

            // Any failure, including a missing preview, is logged before the drop is rejected.
            Logger.getLogger(BubbleDropTarget.class.getName()).log(Level.SEVERE, "Error in Drop: ", ex);
        }
        dtde.rejectDrop();
        dtde.dropComplete(false);
        stripe.setDroppingBubble((BubbleCollection) null);
        stripe.repaint();
    }

}
