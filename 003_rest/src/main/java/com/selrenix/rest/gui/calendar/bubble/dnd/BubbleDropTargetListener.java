/*
 * Receives drags over the bubble panel and turns them into moves or copies of calendar events. On
 * each drag update, updateDropAction accepts or rejects the drag by its data flavors and source
 * actions, and starts autoscroll. While the drag stays over the panel, a temporary dropping bubble
 * built from the transferred data follows the pointer, snapped to time slots. On drop, the event
 * goes to the table's event-changed handler with the dropping bubble's start and the event's
 * original duration. The dragOffset field and the panel's dropping bubble are set on dragEnter and
 * reset on exit or drop.
 */
package com.selrenix.rest.gui.calendar.bubble.dnd;

import com.selrenix.rest.calendar.EventTransferable;
import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.gui.calendar.CalEventLayout;
import com.selrenix.rest.gui.calendar.bubble.BubblePanel;
import com.selrenix.rest.gui.calendar.bubble.EventBubble;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.tools.transfer.CalendarDataFlavor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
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

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Handles event drags dropped onto the bubble panel.
 */

public class BubbleDropTargetListener implements DropTargetListener {
	/**
	 * Result of the most recent updateDropAction call; dragEnter creates no dropping bubble while
	 * it is false.
	 */
	private boolean dropAccepted=false;
	private BubblePanel calTable;
	/**
	 * Grab offset inside the dragged bubble, taken from the transferable at dragEnter and
	 * subtracted from each pointer position.
	 */
	private Point dragOffset=new Point(0,0);

	public BubbleDropTargetListener(BubblePanel argStripe) {
		calTable=argStripe;

		// When the table fires a change, the dropping bubble is moved to the pointer position last
		// recorded by dragOver, converted into panel coordinates.
		calTable.calTable.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(
					ChangeEvent e) {
				if (calTable.getDroppingBubble()!=null) {
					moveDroppingBubble(SwingUtilities.convertPoint(calTable.calTable,
							calTable.calTable.mousePosition,
							calTable));
					calTable.refreshBubbles();
				}
			}
		});
	}

	
	/**
	 * Narrows the result to a single action when the source offers exactly one. ACTION_MOVE gives
	 * MOVE and ACTION_COPY gives COPY; any other value, including both actions or none, yields
	 * ACTION_COPY_OR_MOVE.
	 */
	private int chooseDropMode(int sourceActions) {
		int dropMode=DnDConstants.ACTION_COPY_OR_MOVE;
		if (dropMode==DnDConstants.ACTION_COPY_OR_MOVE) {
			if (sourceActions==DnDConstants.ACTION_MOVE)
				dropMode=DnDConstants.ACTION_MOVE;
			if (sourceActions==DnDConstants.ACTION_COPY)
				dropMode=DnDConstants.ACTION_COPY;
		}
		return dropMode;
	}

	private void updateDropAction(DropTargetDragEvent dtde) {
		// The value 0 equals ACTION_NONE; it stays 0 only when none of the three flavors is
		// offered.
		int dropMode=0; //reject
		if (dtde.isDataFlavorSupported(EventTransferable.EVENT_REFERENCE_FLAVOR)) {
			dropMode=chooseDropMode(dtde.getSourceActions());
		} else if (dtde.isDataFlavorSupported(CalendarDataFlavor.FLAVOR)) {
			dropMode=chooseDropMode(dtde.getSourceActions());
		} else if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				dropMode=chooseDropMode(dtde.getSourceActions());
			}

		if (dropMode==0) {
			dtde.rejectDrag(); dropAccepted=false;
		} else {
			dropAccepted=true;
			if (dropMode==DnDConstants.ACTION_COPY) dtde.acceptDrag(DnDConstants.ACTION_COPY);
			else if (dropMode==DnDConstants.ACTION_MOVE) dtde.acceptDrag(DnDConstants.ACTION_MOVE);
			else dtde.acceptDrag(dtde.getDropAction());
		}

		// Autoscroll starts with step 1 on any drag update if it is not running. dragExit or drop
		// stops it.
		if (!calTable.getCalTable().getAutoScrollTimer().isRunning()) {
			calTable.getCalTable().setAutoScrollStep(1); 
			calTable.getCalTable().getAutoScrollTimer().start();
		}
	}
	
	/**
	 * Subtracting dragOffset keeps the grabbed point under the pointer; for example, a pointer at
	 * (200, 120) with offset (10, 5) snaps from (190, 115). Before placement, the bounds are reset
	 * to 10 by 10 at the origin, so the cross-axis coordinate becomes 0 and its size 10, while the
	 * time axis gets the snapped slot and one cell length.
	 */
	private void moveDroppingBubble(Point mouse) {
		EventBubble droppingBubble=calTable.getDroppingBubble();
		Point newmouse=new Point(mouse);
		newmouse.translate(-dragOffset.x, -dragOffset.y);

		long newTime=CalEventLayout.snapTime(calTable.
				getCalTable(),
				newmouse,
				droppingBubble.isEntireDay());
		// Only a BubbleTransferable has shiftStart; it moves the start and keeps the duration.
		if (droppingBubble.getEvent() instanceof BubbleTransferable) {
			((BubbleTransferable)droppingBubble.getEvent())
				.shiftStart(newTime);
		}
		droppingBubble.setBounds(new Rectangle(0,0,10,10));
		if (!calTable.getCalTable().isHorizontal()) {
			droppingBubble.setLocation(new Point(droppingBubble.getLocation().x,
					calTable.snapToSlot(newmouse).y));
			droppingBubble.setSize(new Dimension(droppingBubble.getSize().width,
							calTable.getCellSize()));
		} else {
			droppingBubble.setLocation(new Point(calTable.snapToSlot(newmouse).x,
					droppingBubble.getLocation().y));
			droppingBubble.setSize(new Dimension(calTable.getCellSize(),
							droppingBubble.getSize().height));
		}
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		updateDropAction(dtde);
		CalendarSource calForNewEvents = calTable.
						getCalendarAt(dtde.getLocation());
		// When the drag is rejected or no calendar lies under the pointer, no dropping bubble is
		// made, and dragOver then only updates autoscroll and the drop action.
		if (!dropAccepted  || calForNewEvents==null) return;

		BubbleTransferable ev=new BubbleTransferable(dtde
				.getTransferable());

		dragOffset.setLocation(ev.location);

		final CalendarSource calfinal;

		// an event dragged within this panel is painted with its own calendar
		boolean staysInTheSameCalendar = false;
		if (ev.getComponent() == calTable &&
						ev.getEvent()!=null &&
						ev.getEvent().getCalendar()!=null) {
			calfinal=ev.getEvent().getCalendar();
			staysInTheSameCalendar = true;
		} else { /* changed calendars, use the new calendar to color the
		 * bubble, until the event is dropped */
			calfinal=calForNewEvents;
		}
		// The anonymous subclass colours the bubble with calfinal, which must be final so the
		// override can capture it.
		EventBubble dropBubble=new EventBubble(ev, false, false, calTable.getCalTable().getTimeZone()) {
			@Override
			public Color getBackground() {
				return calfinal.getColor();
			}
		};
		// isSelected holds the show-name flag copied from the EventTransferable.
		dropBubble.setShowFilmName(ev.isSelected());
		dropBubble.setDropping(true);
		calTable.setDroppingBubble(dropBubble);

		moveDroppingBubble(dtde.getLocation());
		calTable.refreshBubbles();
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		// Records the pointer in table coordinates, which the change listener from the constructor
		// reads back.
		calTable.calTable.mousePosition.setLocation(SwingUtilities.convertPoint(calTable,
				dtde.getLocation(),
				calTable.calTable));
		calTable.getCalTable().updateAutoScroll();
		updateDropAction(dtde);
		if (calTable.getDroppingBubble()!=null) {
			moveDroppingBubble(dtde.getLocation());
			calTable.refreshBubbles();
		}
		
		calTable.getCalTable().getContentPanel().repaint();
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		updateDropAction(dtde);
		calTable.repaint();
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		// Stops the autoscroll that updateDropAction started.
		calTable.getCalTable().getAutoScrollTimer().stop();
		calTable.setDroppingBubble((EventBubble)null);
		calTable.refreshBubbles();
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		calTable.getCalTable().getAutoScrollTimer().stop();
		try {
			// Only local transfers offering the copy flavor are applied; any other drop goes
			// straight to the cleanup after the try.
			if (dtde.isDataFlavorSupported(EventTransferable.EVENT_COPY_FLAVOR)
					&& dtde.isLocalTransfer()) {
				try {
					EventTransferable cet=(EventTransferable) dtde
							.getTransferable()
							.getTransferData(EventTransferable.EVENT_COPY_FLAVOR);
					CalendarEvent newEvent=cet.event;

					int dropMode=chooseDropMode(dtde.getSourceActions());

					if (dropMode!=DnDConstants.ACTION_NONE) {
						// turn it into boolean
						boolean copy;
						// When both actions are possible, the drop action decides: ACTION_COPY
						// gives copy=true, and any other action gives a move.
						if (dropMode==DnDConstants.ACTION_COPY_OR_MOVE)
							copy=(dtde.getDropAction()==DnDConstants.ACTION_COPY);
						else copy=(dropMode==DnDConstants.ACTION_COPY);

						CalendarSource srcCalendar=newEvent.getCalendar();
						CalendarSource destCalendar;
						// a drop within this panel keeps the event's own calendar
						if (cet.sourceComponent == calTable
								&& cet.event != null
								&& cet.event.getCalendar()!=null)
							destCalendar=cet.event.getCalendar();
						else destCalendar=calTable.getCalendarAt(dtde.getLocation());
										
						if (destCalendar!=null) {
							// The start comes from the snapped dropping bubble, and the end keeps
							// the original length; for example, a 90-minute event dropped at 14:00
							// ends at 15:30.
							long start=calTable.getDroppingBubble()
										.getStart();
							long end=start+(newEvent.getEnd()-newEvent
									.getStart());
							
							calTable.getCalTable().getEventChangedHandler().moveEvent(newEvent, start, end, newEvent
									.isEntireDay(), srcCalendar,
									destCalendar, copy);
							calTable.setDroppingBubble((EventBubble)null);
							dtde.acceptDrop(copy ? DnDConstants.ACTION_COPY : DnDConstants.ACTION_MOVE);
							dtde.dropComplete(true);
							calTable.refreshBubbles();
							dragOffset.setLocation(0,0);
						}
					}
				} catch (UnsupportedFlavorException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} 
		} catch (Throwable ex) {
			Logger.getLogger(BubbleDropTargetListener.class.getName()).log(Level.SEVERE, "Error in Drop: ",ex);
		}
		dtde.rejectDrop();
		dtde.dropComplete(false);
		// The offset and the dropping bubble are reset on every path, so the next drag starts
		// fresh.
		dragOffset.setLocation(0,0);
		calTable.setDroppingBubble((EventBubble)null);
		calTable.repaint();
	}
	
}
