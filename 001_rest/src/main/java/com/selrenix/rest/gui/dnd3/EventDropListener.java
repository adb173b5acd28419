package com.selrenix.rest.gui.dnd3;

import com.selrenix.rest.events.EventCalendar;
import com.selrenix.rest.events.EventTransferable;
import com.selrenix.rest.gui.drag.TransferEvent;
import com.selrenix.rest.gui.calendar.view.CalendarView;
import com.selrenix.rest.gui.calendar.view.EventController;
import com.selrenix.rest.mfdata.calendar.Event;
import com.selrenix.tools.TimeFormatter;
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
	private CalendarView view;
	private boolean accepting = false;
	public EventDropListener(CalendarView view) {
		this.view = view;
	}
	/**
	 * Returns COPY or MOVE when exactly that action is offered; any other value, including NONE,
	 * yields COPY_OR_MOVE, so the result is never zero.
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
		int dropAction = 0;
		for(DataFlavor flavor : dtde.getTransferable().getTransferDataFlavors()) {
			
		}
		if(dtde.isDataFlavorSupported(EventTransferable.DRAG_FLAVOR)) {
			dropAction = normalizeAction(dtde.getSourceActions());
		} else if (dtde.isDataFlavorSupported(DataTransferable.FLAVOR)) {
			dropAction = normalizeAction(dtde.getSourceActions());
		} else if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			dropAction = normalizeAction(dtde.getSourceActions());
		} 
		// dropAction stays zero only when none of the three flavors is supported, because
		// normalizeAction never returns zero.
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
				// Both actions are allowed, so the user's current drop action decides.
				dtde.acceptDrag(dtde.getDropAction());
			}
		}
	}
	
	private void moveEvent(Point p) {
		EventController controller = view.getController();
		Event evt = controller.getEvent();
		long currentTime = view.getTimeAt(p);
		long newTime;
		
		// Whole-day events snap with ENTIRE_DAY_STEP; timed events are rounded relative to their
		// own start at the view's step.
		if (evt.isEntireDay()) {
			newTime = TimeFormatter.roundTime(currentTime,
					view.timeScale.getTimeStep(), 
					TimeFormatter.ENTIRE_DAY_STEP);
		} else {
			newTime = TimeFormatter.roundTime(currentTime, evt.getStart(),
					view.timeScale.getTimeStep());
		}
		if(evt instanceof TransferEvent) {
			((TransferEvent)evt).setEntireDay(newTime);
		}
		// Copy the event's times into the controller so the preview follows the pointer.
		controller.setStart(evt.getStart());
		controller.setEnd(evt.getEnd());
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		updateDropAction(dtde);
		// A controller is created only for accepted drags; dragOver checks for it, so a rejected
		// drag never moves a preview.
		if(accepting) {
			TransferEvent evt = new TransferEvent(dtde.getTransferable());
			EventController controller = new EventController(evt, view);
			controller.setColumn(view.getCurrentColumn());
			controller.setDragging(true);
			view.setController(controller);
			this.moveEvent(dtde.getLocation());
			view.updateDisplay();
		}
	}
	

	public void dragOver(DropTargetDragEvent dtde) {
		updateDropAction(dtde);
		if (view.getController() != null) {
			moveEvent(dtde.getLocation());
			view.getController().refreshPosition();
			view.updateDisplay();
		}
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
		updateDropAction(dtde);
		view.repaint();
	}

	/**
	 * Leaving the view discards the preview.
	 */
	public void dragExit(DropTargetEvent dte) {
		view.setController((EventController)null);
		view.updateDisplay();
	}
	
	public void drop(DropTargetDropEvent dtde) {
		try {
			if (dtde.isDataFlavorSupported(EventTransferable.EVENT_FLAVOR)) {
				if(dtde.isLocalTransfer()) {
					try {

						EventTransferable evtTrans = 
							(EventTransferable)dtde.getTransferable().getTransferData(EventTransferable.EVENT_FLAVOR);
						Event evt = evtTrans.event;
						int dropAction = normalizeAction(dtde.getSourceActions());						
						if (dropAction != DnDConstants.ACTION_NONE) {
							boolean copy;
							if (dropAction == DnDConstants.ACTION_COPY_OR_MOVE) {
								// When both actions are offered, the user's chosen drop action
								// decides; anything but COPY is treated as a move.
								copy = dtde.getDropAction() == DnDConstants.ACTION_COPY;
							} else {
								copy = dropAction == DnDConstants.ACTION_COPY;
							}
							EventCalendar fromCal = evt.getCalendar();
							EventCalendar toCal = view.getCurrentColumn();
							// The drop times come from the drag preview's controller, set up in
							// dragEnter, not from the transferred event.
							long start = view.getController().getDragStart();
							long end = view.getController().getDragEnd();
							view.getDropHandler().dropEvent(evt, 
									start, end, evt.isEntireDay(), fromCal, toCal, copy);
							view.setController((EventController)null);

							dtde.dropComplete(true);
							view.updateDisplay();
							// Returning here skips the rejection below; every other path,
							// including exceptions and non-local transfers, ends in rejectDrop.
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
		dtde.rejectDrop();
		dtde.dropComplete(false);
		view.setController((EventController)null);
		view.repaint();
	}

}
