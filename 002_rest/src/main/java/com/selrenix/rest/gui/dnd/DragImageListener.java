/*
 * Starts a drag of a calendar event when the view reports a drag gesture. It first checks that
 * nothing is hovered or dragged and that the cell under the gesture origin holds an editable
 * event. It then selects that cell and paints a detached copy of it into a translucent offscreen
 * image. Finally it packs the event and the grab offset into a transferable and starts the drag,
 * with the shared renderer listening to the drag source.
 */
package com.selrenix.rest.gui.dnd;

import com.selrenix.rest.calendar.EventTransferable;
import com.selrenix.rest.gui.calendar.mouse.CalendarEventCell;
import com.selrenix.rest.gui.calendar.mouse.CalendarView;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.image.BufferedImage;

public class DragImageListener implements DragGestureListener {
    private static final float DEFAULT_ALPHA = (float) 1.0;

    /**
     * Replaced on every accepted gesture, so it holds only the image of the most recent drag.
     */
    private BufferedImage dragImage;

    private CalendarView calendarView;

    /**
     * Built once per listener and passed to every drag started here as its drag source listener.
     */
    DragImageRenderer dragImageRenderer;

    public DragImageListener(CalendarView cc) {
        calendarView = cc;
        dragImageRenderer = new DragImageRenderer(cc);
    }

    /**
     * A Drag gesture has been initiated.
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {
        // Do not start a drag while an event is selected or already being dragged.
        if (calendarView.getHovered() != null || calendarView.getDragged() != null) {
            return;
        }

        Point dragOrigin = new Point(dragGestureEvent.getDragOrigin());
        CalendarEventCell cell = calendarView.getCellAt(dragOrigin);
        if (cell == null || cell.getEvent() == null) {
            return;
        }

        if (!calendarView.panel.getEventEditor().isEventEditable(cell.getEvent())) {
            return;
        }

        // Must come before the next statement, which builds the dragged copy from the selection
        // rather than from the cell directly.
        calendarView.setSelected(cell);


        // A separate cell is laid out for the image, so resizing it below leaves the on-screen
        // cell's geometry untouched.
        CalendarEventCell draggedCell = new CalendarEventCell(calendarView.getSelected().getEvent(),
                false,
                false,
                calendarView.panel.getTimeZone()

        );

        draggedCell.setHighlighted(calendarView.getSelected().isHighlightedState());

        // Placing the cell at 0,0 makes it paint from the image's top-left corner.
        draggedCell.setBounds(new Rectangle(
                0, 0, CalendarView.DEFAULT_SIZE.width, CalendarView.DEFAULT_SIZE.height));
        draggedCell.setLabelBounds(new Rectangle(draggedCell.getBounds()));
        draggedCell.setClipBounds(new Rectangle(draggedCell.getBounds()));
        // The extra pixel in each direction keeps the right and bottom edges of the label inside
        // the image; the alpha format leaves unpainted pixels transparent.
        dragImage = new BufferedImage(draggedCell.getSize().width + 1,
                draggedCell.getSize().height + 1,
                BufferedImage.TYPE_4BYTE_ABGR_PRE);


        Graphics2D offscreen = (Graphics2D) dragImage.getGraphics();
        offscreen.setClip(0, 0, draggedCell.getSize().width + 1,
                draggedCell.getSize().height + 1);
        offscreen.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // Painting at 0.8 opacity makes the dragged label translucent.
        offscreen.setComposite(AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER, 0.8F));
        calendarView.panel.getRenderer(draggedCell).drawEventLabel(offscreen,
                draggedCell, true, false, false, false, true, false, false);
        offscreen.dispose();

        // Offset of the mouse position within the grabbed cell.
        Point grabPoint = new Point(
                calendarView.mouseListener.dragOffset.x - cell.getLocation().x,
                calendarView.mouseListener.dragOffset.y - cell.getLocation().y);

        EventTransferable transferable = new EventTransferable(draggedCell.getEvent(),
                grabPoint, calendarView, draggedCell.isHighlightedState());

        DragGestureRecognizer dgr = dragGestureEvent.getSourceAsDragGestureRecognizer();

        // A move is offered only when the panel allows dragging; otherwise the drag can only copy.
        if (calendarView.panel.isDragEnabled()) {
            dgr.setSourceActions(DnDConstants.ACTION_COPY_OR_MOVE);
        } else {
            dgr.setSourceActions(DnDConstants.ACTION_COPY);
        }

        // A null cursor leaves the default drag cursor in place, and the image is drawn 10 pixels
        // right and below the pointer.
        dragGestureEvent.startDrag(null,
                dragImage,
                new Point(10, 10),
                transferable,
                dragImageRenderer
        );
    }
}
