/*
 * Starts a drag of a calendar event when a drag gesture begins on an editable event cell in the
 * grid. It selects that cell, paints a translucent label image of a fresh cell for the same event,
 * and hands the image plus an event transferable to the platform drag with move and copy allowed.
 * Gestures are ignored while either splitter is set.
 */
package com.selrenix.rest.gui.drag;

import com.selrenix.rest.calendar.EventTransferable;
import com.selrenix.rest.gui.calendar2.CalendarGrid;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.gui.calendar.mouse.CalendarView;
import com.selrenix.rest.gui.calendar.label.EventLabelPainter;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.image.BufferedImage;

public class DragImageListener implements DragGestureListener {
	private CalendarGrid calendarGrid;
	DragPreviewRenderer previewRenderer;
	private BufferedImage dragImage;

	private static final float OPAQUE = 1.0F;

	public DragImageListener(CalendarGrid calendarGrid) {
		this.calendarGrid = calendarGrid;
		previewRenderer = new DragPreviewRenderer(calendarGrid);
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent e) {
		if (calendarGrid.getDailySplitter() != null || calendarGrid.getSplitter() != null)
			return;
		Point p = e.getDragOrigin();
		CalendarEventCell c = calendarGrid.getSelectableCellAt(p);
		if (c == null || c.getEvent() == null)
			return;
		// Only events that are part of the current selection can be dragged
		if (!calendarGrid.getEventEditor().isEventEditable(c.getEvent()))
			return;
		// Stores the cell on the grid; the next line reads its event back through getEventCell.
		calendarGrid.setEventCell(c);

		// Create the overlay image
		CalendarEventCell cec = new CalendarEventCell(calendarGrid.getEventCell().getEvent(), false, false, calendarGrid.timeZoneSource.getTimeZone());
		// The preview cell is laid out at the default view size from the origin, with its label
		// inset by the padding on each side, whatever the on-screen cell's size.
		cec.setBounds(new Rectangle(0, 0, CalendarView.DEFAULT_SIZE.width, CalendarView.DEFAULT_SIZE.height));
		cec.setLabelBounds(new Rectangle(CalendarEventCell.PADDING.left, CalendarEventCell.PADDING.top, CalendarView.DEFAULT_SIZE.width - CalendarEventCell.PADDING.left - CalendarEventCell.PADDING.right, CalendarView.DEFAULT_SIZE.height
				- CalendarEventCell.PADDING.top - CalendarEventCell.PADDING.bottom));
		// The image and its clip are one pixel wider and taller than the cell; premultiplied ABGR
		// keeps transparency.
		dragImage = new BufferedImage(cec.getSize().width + 1, cec.getSize().height + 1, BufferedImage.TYPE_4BYTE_ABGR_PRE);
		Graphics2D g = (Graphics2D) dragImage.getGraphics();
		g.setClip(0, 0, cec.getSize().width + 1, cec.getSize().height + 1);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Painting at 0.8 alpha over the transparent image makes the preview translucent.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));

		EventLabelPainter.getInstance().drawEventLabel(g, cec, true, false, false, false, true, false, false);

		g.dispose();
		// Press point relative to the cell, e.g. a press at (130,45) on a cell at (100,40) gives
		// (30,5).
		Point imageOffset = new Point(calendarGrid.getMouseHandler().pressPoint.x - c.getLocation().x, calendarGrid.getMouseHandler().pressPoint.y - c.getLocation().y);

		EventTransferable transferable = new EventTransferable(cec.getEvent(), imageOffset, calendarGrid, cec.isHighlightedState());
		e.getSourceAsDragGestureRecognizer().setSourceActions(DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);
		// A null cursor is passed; the image sits at a fixed (10,10) offset, and previewRenderer
		// listens to the drag source events.
		e.startDrag(null, dragImage, new Point(10, 10), transferable, previewRenderer);
	}
}
