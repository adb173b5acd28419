/*
 * Starts a drag of an editable event bubble from the month view, unless a resize is pending or
 * under way. It marks the bubble as dragged on the view and renders a fresh default-sized copy
 * into a translucent image. It wraps the event and the press offset in an EventTransferable. The
 * drag then starts with that image and the DragFeedbackListener built in the constructor, which
 * tracks copy or move and clears the view's drag state at the end.
 */
package com.selrenix.rest.gui.dnd3;

import com.selrenix.rest.calendar.EventTransferable;
import com.selrenix.rest.gui.calendar.interaction.CalendarMonthView;
import com.selrenix.rest.gui.calendar.bubble.EventBubble;
import com.selrenix.rest.gui.calendar.bubble.BubblePanel;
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

public class DragGestureHandler implements DragGestureListener {

	private BufferedImage dragImage;
	private CalendarMonthView calendarView;
	private static final float FULL_ALPHA = 1.f;

	DragFeedbackListener feedbackListener;

	public DragGestureHandler(CalendarMonthView calendarView) {
		this.calendarView = calendarView;
		this.feedbackListener = new DragFeedbackListener(calendarView);
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent evt) {
		// A new drag starts only when no bubble is about to be resized or being resized.
		if ((calendarView.getPossibleResizeBubble() != null) || (calendarView.getResizeBubble() != null))
			return;
		Point p = evt.getDragOrigin();
		EventBubble item = calendarView.getClickableBubbleAt(p);
		if ((item == null) || (item.getEvent() == null))
			return;
		if (!calendarView.getChangeHandler().isEventEditable(item.getEvent()))
			return;
		// This must come before rendering, because the copy below reads its event back through
		// getDraggedBubble.
		calendarView.setDraggedBubble(item);

		// render item to image
		EventBubble dragItem = new EventBubble(
				calendarView.getDraggedBubble().getEvent(), false, false,
				calendarView.getTimeZone());
		// The bubble is laid out at the origin with the default size, so the image does not depend
		// on how large the bubble is on screen; text bounds are inset by the padding on each side.
		dragItem.setBounds(new Rectangle(0, 0,
				BubblePanel.defaultSize.width,
				BubblePanel.defaultSize.height));
		dragItem.setTextBounds(new Rectangle(EventBubble.PADDING.left, EventBubble.PADDING.top,
				BubblePanel.defaultSize.width - EventBubble.PADDING.left
						- EventBubble.PADDING.right, BubblePanel.defaultSize.height
						- EventBubble.PADDING.top - EventBubble.PADDING.bottom));
		// The image is one pixel wider and taller than the bubble, and the clip covers all of it.
		dragImage = new BufferedImage(dragItem.getSize().width + 1,
				dragItem.getSize().height + 1, BufferedImage.TYPE_4BYTE_ABGR_PRE);
		Graphics2D g2 = (Graphics2D) dragImage.getGraphics();
		g2.setClip(0, 0, dragItem.getSize().width + 1,
				dragItem.getSize().height + 1);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// Painting at 0.8 alpha over a premultiplied ABGR image gives a translucent drag image.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				0.8f));
		EventLabelPainter.getInstance().drawEventLabel(g2, dragItem, true, false, false,
				false, true, false, false);
		g2.dispose();

		// Offset is the press point minus the item position, e.g. press (40,60), item at (30,50)
		// gives (10,10).
		EventTransferable t = new EventTransferable(dragItem.getEvent(),
				new Point(calendarView.getMouseHandler().pressPoint.x - item.getLocation().x,
						calendarView.getMouseHandler().pressPoint.y - item.getLocation().y),
				calendarView, dragItem.shouldShowFilmName());

		// Allowing both copy and move lets the feedback listener read the user's chosen action.
		evt.getSourceAsDragGestureRecognizer().setSourceActions(
				DnDConstants.ACTION_COPY_OR_MOVE);
		// The null cursor leaves cursor handling to the default, and the image is offset by a
		// fixed (10,10) from the pointer.
		evt.startDrag(null, dragImage, new Point(10, 10), t, feedbackListener);
	}
}
