package com.selrenix.rest.gui.calendar.dragdrop;

import com.selrenix.rest.calendar.EventTransferable;
import com.selrenix.rest.gui.calendar.interaction.CalendarMonthView;
import com.selrenix.rest.gui.calendar.bubble.BubblePanel;
import com.selrenix.rest.gui.calendar.bubble.EventBubble;
import com.selrenix.rest.gui.calendar.label.EventLabelPainter;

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

/**
 * Starts drag and drop of an event bubble from the month view, using a painted image of the bubble
 * as the drag image.
 */
public class BubbleDragSource implements DragGestureListener {
    private static final float alpha = 1.0f;
    private BufferedImage dragImage;
    private CalendarMonthView stripe;
    BubbleDragSourceListener sourceListener;

    public BubbleDragSource(CalendarMonthView monthView) {
        stripe = monthView;
        sourceListener = new BubbleDragSourceListener(monthView);
    }

    /**
     * This method is called when a drag gesture has been initiated on this calendar
     * if a bubble is currently being resized then we
     * wont allow an additional DnD operation to be started
     * if the drag was started in the bubble, we create a transferable
     * an image, and start the drag process.
     */
    public void dragGestureRecognized(final DragGestureEvent dge) {

        if (stripe.getPossibleResizeBubble() != null || stripe.getResizeBubble() != null) {
            return;
        }

        //First we need to validate that we started the drag near a Bubble
        Point firstPoint = dge.getDragOrigin();
        EventBubble bubbleAtMouse = stripe.getClickableBubbleAt(firstPoint);
        // A bubble without an event cannot be dragged.
        if (bubbleAtMouse == null || bubbleAtMouse.getEvent() == null) {
            return;
        }

        //check if we can move the bubble
        if (!stripe.getChangeHandler().isEventEditable(bubbleAtMouse.getEvent())) {
            return;
        }
        // The month view holds this until BubbleDragSourceListener.dragDropEnd clears it.
        stripe.setDraggedBubble(bubbleAtMouse);

        //create a bubble for the dragged event
        EventBubble selbub = new EventBubble(stripe.getDraggedBubble().getEvent(),
                false, false, stripe.getTimeZone());
        //set the bubble boundaries (used by the painter)
        selbub.setBounds(new Rectangle(0, 0, BubblePanel.defaultSize.width, BubblePanel.defaultSize.height));

        //set the text boundaries to account for the padding
        selbub.setTextBounds(new Rectangle(
                EventBubble.PADDING.left,
                EventBubble.PADDING.top,
                BubblePanel.defaultSize.width - EventBubble.PADDING.left - EventBubble.PADDING.right,
                BubblePanel.defaultSize.height - EventBubble.PADDING.top - EventBubble.PADDING.bottom));

        //now paint the bubble into the dragImage
        dragImage = new BufferedImage(selbub.getSize().width + 1, selbub.getSize().height + 1, BufferedImage.TYPE_4BYTE_ABGR_PRE);
        // The image and its clip are one pixel wider and taller than the bubble bounds.
        Graphics2D g = (Graphics2D) dragImage.getGraphics();
        g.setClip(0, 0, selbub.getSize().width + 1, selbub.getSize().height + 1);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The bubble is painted at 80% opacity.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8F));
        EventLabelPainter.getInstance().drawEventLabel(g, selbub, true, false, false, false, true, false, false);
        // Disposing releases the graphics context; the painted image stays usable.
        g.dispose();

        //get the offset between the pressed point and the bubble location
        //this is so when we drop the image, it will maintain its position relative to the mouse
        Point mouseOffset = new Point(stripe.getMouseHandler().pressPoint.x - bubbleAtMouse.getLocation().x, stripe.getMouseHandler().pressPoint.y - bubbleAtMouse.getLocation().y);

        //create transferable for the event
        EventTransferable t = new EventTransferable(selbub.getEvent(), mouseOffset, stripe, selbub.shouldShowFilmName());

        //prep the gesturerecognizer for the drag source and begin DnD
        DragGestureRecognizer dgr = dge.getSourceAsDragGestureRecognizer();
        // Both copy and move are offered; the user action picked during the drag decides between
        // them.
        dgr.setSourceActions(DnDConstants.ACTION_COPY_OR_MOVE);
        // A null cursor lets the drag source pick its default cursor. The image is drawn at offset
        // (10,10) from the pointer.
        dge.startDrag(null, dragImage, new Point(10,10), t, sourceListener);
    }
}
