/*
 * Acts as the drop target for a calendar month view and shows where a dragged calendar event would
 * land. dragEnter checks the offered data flavors and, if any is accepted, wraps the dragged data
 * in a BubbleCollection preview stored on the view as the dropping bubble. dragOver moves that
 * preview to the time under the pointer and records its edit start and end. drop reads that edit
 * range to move or copy the event through the view's change handler. The preview must exist before
 * dragOver and drop use it, and every exit or failure path clears it.
 */
package com.selrenix.rest.gui.dnd3;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.calendar.EventTransferable;
import com.selrenix.rest.gui.calendar.bubble.dnd.BubbleTransferable;
import com.selrenix.rest.gui.calendar.interaction.CalendarMonthView;
import com.selrenix.rest.gui.calendar.interaction.BubbleCollection;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.tools.DateUtils2;
import com.selrenix.tools.transfer.DataTransferable;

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

public class EventDropListener implements DropTargetListener {
	private CalendarMonthView view;
	/**
	 * Recomputed by updateDropAction on each drag callback, and dragEnter reads it to decide
	 * whether to build a preview.
	 */
	private boolean accepting = false;
	public EventDropListener(CalendarMonthView view) {
		this.view = view;
	}
	/**
	 * An exact COPY maps to COPY and an exact MOVE to MOVE, and anything else maps to
	 * COPY_OR_MOVE, so the result is never zero. For example, source actions of COPY_OR_MOVE (3)
	 * or LINK both give COPY_OR_MOVE.
	 */
	private int normalizeAction(int action) {
		int dragAction = DnDConstants.ACTION_COPY_OR_MOVE;
		if (dragAction == DnDConstants.ACTION_COPY_OR_MOVE) {
			if (action == DnDConstants.ACTION_COPY) {
				dragAction = DnDConstants.ACTION_COPY;
			}
			if (action == DnDConstants.ACTION_MOVE) {
				dragAction = DnDConstants.ACTION_MOVE;
			}
		}
		return dragAction;
	}
	
	/**
	 * Determine what Drop action was requested and tell
	 * the DragEvent to accept or reject it.
	 */
	private void updateDropAction(DropTargetDragEvent dtde) {
		// Stays zero only when none of the three flavors below is offered, which leads to
		// rejection.
		int dropAction = 0;
		for(DataFlavor flavor : dtde.getTransferable().getTransferDataFlavors()) {
			
		}
		if(dtde.isDataFlavorSupported(EventTransferable.EVENT_REFERENCE_FLAVOR)) {
			dropAction = normalizeAction(dtde.getSourceActions());
		} else if (dtde.isDataFlavorSupported(DataTransferable.FLAVOR)) {
			dropAction = normalizeAction(dtde.getSourceActions());
		} else if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			dropAction = normalizeAction(dtde.getSourceActions());
		} 
		if (dropAction == 0) {
			dtde.rejectDrag();
			accepting = false;
		} else {
			accepting = true;
			if(dropAction ==  DnDConstants.ACTION_MOVE) {
				dtde.acceptDrag(DnDConstants.ACTION_MOVE);
			} else if( dropAction ==  DnDConstants.ACTION_COPY) {
				dtde.acceptDrag(DnDConstants.ACTION_COPY);
			} else {
				// With COPY_OR_MOVE, the user's current drop action decides between copy and move.
				dtde.acceptDrag(dtde.getDropAction());
			}
		}
	}
	
	/**
	 * Converts the pointer position to a time and shifts the preview event. It then copies the
	 * event's start and end into the controller's edit range, which drop later reads.
	 */
	private void moveEvent(Point p) {
		BubbleCollection controller = view.getDroppingBubble();
		CalendarEvent evt = controller.getEntry();
		long currentTime = view.getTimeAtPoint(p);
		long newTime;
		
		// Whole-day events snap to the day; timed events keep their own time of day on the day
		// under the pointer.
		if (evt.isEntireDay()) {
			newTime = DateUtils2.round(currentTime,
					view.getTimeZone(), 
					DateUtils2.ROUND_DAY);
		} else {
			newTime = DateUtils2.alignTime(currentTime, evt.getStart(),
					view.getTimeZone());
		}
		// Only BubbleTransferable events are shifted, and any other event leaves its times
		// unchanged in the edit range.
		if(evt instanceof BubbleTransferable) {
			((BubbleTransferable)evt).shiftStart(newTime);
		}
		controller.setEditStart(evt.getStart());
		controller.setEditEnd(evt.getEnd());
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		updateDropAction(dtde);
		if(accepting) {
			BubbleTransferable evt = new BubbleTransferable(dtde.getTransferable());
			BubbleCollection controller = new BubbleCollection(evt, view);
			controller.setCalendar(view.getEventSettings());
			controller.setDropping(true);
			// The preview is registered before moveEvent because moveEvent fetches it back through
			// getDroppingBubble.
			view.setDroppingBubble(controller);
			this.moveEvent(dtde.getLocation());
			view.layoutBubbles();
		}
	}
	

	public void dragOver(DropTargetDragEvent dtde) {
		updateDropAction(dtde);
		// After a rejected dragEnter there is no preview, so only the accept or reject state is
		// refreshed.
		if (view.getDroppingBubble() != null) {
			moveEvent(dtde.getLocation());
			view.getDroppingBubble().rebuildBubbles();
			view.layoutBubbles();
		}
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
		updateDropAction(dtde);
		view.repaint();
	}

	public void dragExit(DropTargetEvent dte) {
		// Clearing the preview means the next dragEnter builds a new one.
		view.setDroppingBubble((BubbleCollection)null);
		view.layoutBubbles();
	}
	
	public void drop(DropTargetDropEvent dtde) {
		try {
			// Only a local transfer offering the copy flavor is applied, and anything else falls
			// through to the rejection below.
			if (dtde.isDataFlavorSupported(EventTransferable.EVENT_COPY_FLAVOR)) {
				if(dtde.isLocalTransfer()) {
					try {
						// The drop is accepted before the transfer data is read.
						dtde.acceptDrop(dtde.getDropAction());

						EventTransferable evtTrans = 
							(EventTransferable)dtde.getTransferable().getTransferData(EventTransferable.EVENT_COPY_FLAVOR);
						CalendarEvent evt = evtTrans.event;
						// When the source allows both actions, the drop action decides. For
						// example, COPY_OR_MOVE with a drop action of COPY gives copy = true,
						// while a source offering only MOVE gives false.
						int dropAction = normalizeAction(dtde.getSourceActions());						
						if (dropAction != DnDConstants.ACTION_NONE) {
							boolean copy;
							if (dropAction == DnDConstants.ACTION_COPY_OR_MOVE) {
								copy = dtde.getDropAction() == DnDConstants.ACTION_COPY;
							} else {
								copy = dropAction == DnDConstants.ACTION_COPY;
							}
							CalendarSource fromCal = evt.getCalendar();
							CalendarSource toCal = view.getEventSettings();
							// Times come from the preview's edit range set by the last moveEvent,
							// not from the dragged event.
							long start = view.getDroppingBubble().getEditStart();
							long end = view.getDroppingBubble().getEditEnd();
							view.getChangeHandler().moveEvent(evt, 
									start, end, evt.isEntireDay(), fromCal, toCal, copy);
							view.setDroppingBubble((BubbleCollection)null);

							dtde.dropComplete(true);
							view.layoutBubbles();
							// Returning here skips the rejection path at the end.
							return;
						}
					} catch (UnsupportedFlavorException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					}				
			} 
		} catch(Throwable t) {
			Logger.getLogger(EventDropListener.class.getName()).log(Level.SEVERE, "Error in Drop: " , t);
		}
		// Reached for unsupported, non-local or failed drops, and the preview is cleared so it is
		// no longer drawn.
		dtde.rejectDrop();
		dtde.dropComplete(false);
		view.setDroppingBubble((BubbleCollection)null);
		view.repaint();
	}

}
