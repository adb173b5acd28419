/*
 * Shows a live preview cell while a calendar event is dragged over a calendar view, and on drop
 * hands a locally transferred event to the panel's event editor to be moved or copied. dragEnter
 * builds the preview and stores it as the view's pressed cell, dragOver and panel change events
 * reposition it through updateDragPreview, and drop reads the preview's start time. The accepted
 * flag, the grab offset, the pressed cell and the panel's auto-scroll timer are shared across
 * these callbacks.
 */
package com.selrenix.rest.gui.dnd;

import com.selrenix.rest.calendar.CalendarSource;
import com.selrenix.rest.calendar.EventTransferable;
import com.selrenix.rest.gui.calendar.EventLayoutUtils;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.gui.calendar.mouse.CalendarView;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.tools.transfer.ExternalTransferable;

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

public class DropHandler implements DropTargetListener {
	private CalendarView view;
	private boolean accepted = false;
	/**
	 * Where inside the event the drag was grabbed; it is subtracted from the cursor so the preview
	 * keeps the same position under the pointer, and it is reset to 0,0 after each drop.
	 */
	private Point offset = new Point(0, 0);
	public DropHandler(CalendarView view) {
		this.view = view;
		// Keeps the preview following the pointer when the panel changes without a new drag event,
		// by converting the panel's stored mouse point back into view coordinates.
		this.view.panel.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (DropHandler.this.view.getPressed() != null) {
					DropHandler.this.updateDragPreview(SwingUtilities.convertPoint(DropHandler.this.view.panel, DropHandler.this.view.panel.mousePoint, DropHandler.this.view));
					DropHandler.this.view.relayout();
				}
			}
		});
	}

	// both copy and move unless the source offers only one of them
	private int toAction(int sourceActions) {
		// A source offering only MOVE yields MOVE and one offering only COPY yields COPY;
		// COPY_OR_MOVE or any other value yields COPY_OR_MOVE.
		int action = DnDConstants.ACTION_COPY_OR_MOVE;
		if (action == DnDConstants.ACTION_COPY_OR_MOVE) {
			if (sourceActions == DnDConstants.ACTION_MOVE) {
				action = DnDConstants.ACTION_MOVE;
			}
			if (sourceActions == DnDConstants.ACTION_COPY) {
				action = DnDConstants.ACTION_COPY;
			}
		}
		return action;
	}

	private void updateDragAction(DropTargetDragEvent dtde) {
		// Stays 0 only when none of the three flavors is offered, and then the drag is rejected.
		int action = 0;
		if (dtde.isDataFlavorSupported(EventTransferable.EVENT_REFERENCE_FLAVOR)) {
			action = toAction(dtde.getSourceActions());
		} else if (dtde.isDataFlavorSupported(ExternalTransferable.FLAVOR)) {
			action = toAction(dtde.getSourceActions());
		} else if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			action = toAction(dtde.getSourceActions());
		}
		if (action == 0) {
			dtde.rejectDrag();
			accepted = false;
		} else {
			accepted = true;
			if (action == DnDConstants.ACTION_COPY) {
				dtde.acceptDrag(DnDConstants.ACTION_COPY);
			} else if (action == DnDConstants.ACTION_MOVE) {
				dtde.acceptDrag(DnDConstants.ACTION_MOVE);
			} else {
				// With both actions possible, the user's current drop action, as chosen with
				// modifier keys, is accepted.
				dtde.acceptDrag(dtde.getDropAction());
			}
		}
		// Started on the first drag update and stopped in dragExit or drop.
		if (!view.getPanel().getAutoScrollTimer().isRunning()) {
			view.getPanel().setAutoScrollStep(1);
			view.getPanel().getAutoScrollTimer().start();
		}
	}

	private void updateDragPreview(Point location) {
		CalendarEventCell preview = view.getPressed();
		Point point = new Point(location);
		// Subtracting the grab offset makes the time refer to the event's leading edge rather than
		// the cursor.
		point.translate(-offset.x, -offset.y);
		long time = EventLayoutUtils.getTimeAtPoint(view.getPanel(), point, preview.isEntireDay());
		// Only a TransferableEvent gets its start updated; drop later reads this start from the
		// preview.
		if (preview.getEvent() instanceof TransferableEvent) {
			((TransferableEvent) preview.getEvent()).setStart(time);
		}
		// Only the time axis is set below: y and height in vertical layout, x and width in
		// horizontal layout, so the other coordinate and extent keep the reset values of 0 and 10.
		preview.setBounds(new Rectangle(0, 0, 10, 10));
		if (!view.getPanel().isHorizontal()) {
			preview.setLocation(new Point(preview.getLocation().x, view.getPointFromPosition(point).y));
			preview.setSize(new Dimension(preview.getSize().width, view.getEventHeight()));
		} else {
			preview.setLocation(new Point(view.getPointFromPosition(point).x, preview.getLocation().y));
			preview.setSize(new Dimension(view.getEventHeight(), preview.getSize().height));
		}
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		updateDragAction(dtde);
		// The calendar under the cursor; if there is none, no preview is built.
		CalendarSource ical = view.getEventSource(dtde.getLocation());
		if (accepted) {
			if (ical != null) {
				TransferableEvent t = new TransferableEvent(dtde.getTransferable());
				offset.setLocation(t.location);
				final CalendarSource calendar;
				boolean moving = false;
				// An event dragged within this same view keeps its own calendar's colour;
				// otherwise the preview takes the colour of the calendar under the cursor.
				if (t.getComponent() == view && t.getEvent() != null && t.getEvent().getCalendar() != null) {
					calendar = t.getEvent().getCalendar();
					moving = true;
				} else {
					calendar = ical;
				}
				CalendarEventCell preview = new CalendarEventCell(t, false, false, view.getPanel().getTimeZone()) {
					@Override
					public Color getBackground() {
						return calendar.getColor();
					}
				};
				preview.setHighlighted(t.isSelected());
				preview.setDragged(true);
				view.setPressed(preview);
				updateDragPreview(dtde.getLocation());
				view.relayout();
			}
		}
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		// Stored in panel coordinates, which the change listener converts back.
		view.panel.mousePoint.setLocation(SwingUtilities.convertPoint(view, dtde.getLocation(), view.panel));
		view.getPanel().checkNudge();
		updateDragAction(dtde);
		if (view.getPressed() != null) {
			updateDragPreview(dtde.getLocation());
			view.relayout();
		}
		view.getPanel().getContentPanel().repaint();
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		updateDragAction(dtde);
		view.repaint();
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		view.getPanel().getAutoScrollTimer().stop();
		// Clearing the pressed cell removes the preview.
		view.setPressed((CalendarEventCell) null);
		view.relayout();
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		view.getPanel().getAutoScrollTimer().stop();
		try {
			// Only local transfers carrying the copy flavor are handled; anything else falls
			// through to rejection.
			if (dtde.isDataFlavorSupported(EventTransferable.EVENT_COPY_FLAVOR) && dtde.isLocalTransfer()) {
				try {
					EventTransferable evtrans = (EventTransferable) dtde.getTransferable().getTransferData(EventTransferable.EVENT_COPY_FLAVOR);
					/* move event */
					CalendarEvent event = evtrans.event;
					int action = toAction(dtde.getSourceActions());
					if (action != DnDConstants.ACTION_NONE) {
						boolean default_cnt;
						// With both actions offered, copy is chosen only when the user's drop
						// action is COPY; otherwise copy holds exactly when the source offers only
						// COPY.
						if (action == DnDConstants.ACTION_COPY_OR_MOVE) {
							default_cnt = dtde.getDropAction() == DnDConstants.ACTION_COPY;
						} else {
							default_cnt = action == DnDConstants.ACTION_COPY;
						}
						CalendarSource cal_src = event.getCalendar();
						CalendarSource cal_cnt;
						// Same target-calendar rule as in dragEnter.
						if (evtrans.sourceComponent == view && evtrans.event != null && evtrans.event.getCalendar() != null) {
							cal_cnt = evtrans.event.getCalendar();
						} else {
							cal_cnt = view.getEventSource(dtde.getLocation());
						}
						if (cal_cnt != null) {
							// Start comes from the preview built in dragEnter; the end keeps the
							// original duration, so an event from 9:00 to 10:30 dropped at 14:00
							// ends at 15:30.
							long start = view.getPressed().getStart();
							long end = start + (event.getEnd() - event.getStart());
							view.getPanel().getEventEditor().moveEvent(event, start, end, event.isEntireDay(), cal_src, cal_cnt, default_cnt);
							view.setPressed((CalendarEventCell) null);
							dtde.dropComplete(true);
							view.relayout();
							offset.setLocation(0, 0);
							// Returning here skips the rejection below.
							return;
						}
					}
				} catch (UnsupportedFlavorException ex) {
					ex.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		} catch (Throwable e) {
			// Any error during the drop is logged, and the drop is then rejected.
			Logger.getLogger(DropHandler.class.getName()).log(Level.SEVERE, "Error in Drop: ", e);
		}
		// Reached when the flavor is missing, the transfer is not local, no target calendar is
		// found, or an exception occurred; the preview and offset are cleared either way.
		dtde.rejectDrop();
		dtde.dropComplete(false);
		offset.setLocation(0, 0);
		view.setPressed((CalendarEventCell) null);
		view.repaint();
	}
}
