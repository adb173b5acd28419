package com.selrenix.rest.gui.dnd3;

import com.selrenix.rest.events.EventTransferable;
import com.selrenix.rest.gui.calendar.view.CalendarView;
import com.selrenix.rest.gui.popup.listener.DraggableItem;
import com.selrenix.rest.gui.popup.listener.DragSourceComponent;
import com.selrenix.rest.gui.calendar.item.paint.ItemPainter;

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
	private CalendarView calendarView;
	private static final float FULL_ALPHA = 1.f;

	DragFeedbackListener feedbackListener;

	public DragGestureHandler(CalendarView calendarView) {
		this.calendarView = calendarView;
		this.feedbackListener = new DragFeedbackListener(calendarView);
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent evt) {
		// A new drag starts only when nothing is selected and no drag is running; dragDropEnd
		// clears the dragged item, which re-enables this.
		if ((calendarView.getSelectedItem() != null) || (calendarView.getDraggedItem() != null))
			return;
		Point p = evt.getDragOrigin();
		DraggableItem item = calendarView.getItemAt(p);
		if ((item == null) || (item.getTransferable() == null))
			return;
		if (!calendarView.getDragValidator().isDraggable(item.getTransferable()))
			return;
		// Marked as dragged before the image is built, so a second gesture now returns early.
		calendarView.setDraggedItem(item);

		// render item to image
		DraggableItem dragItem = new DraggableItem(
				calendarView.getCalendarModel().getTransferable(), false, false,
				calendarView.config.getDefaultStyle());
		dragItem.setBounds(new Rectangle(0, 0,
				DragSourceComponent.defaultSize.width,
				DragSourceComponent.defaultSize.height));
		// Inner area is the default size minus padding, e.g. width 120 with 4 left and right gives
		// 112.
		dragItem.setOrigin(new Rectangle(DraggableItem.PADDING.left, DraggableItem.PADDING.top,
				DragSourceComponent.defaultSize.width - DraggableItem.PADDING.left
						- DraggableItem.PADDING.right, DragSourceComponent.defaultSize.height
						- DraggableItem.PADDING.top - DraggableItem.PADDING.bottom));
		// Image and clip are one pixel wider and taller than the item, e.g. 100x40 gives 101x41.
		dragImage = new BufferedImage(dragItem.getImageSize().width + 1,
				dragItem.getImageSize().height + 1, BufferedImage.TYPE_4BYTE_ABGR_PRE);
		Graphics2D g2 = (Graphics2D) dragImage.getGraphics();
		g2.setClip(0, 0, dragItem.getImageSize().width + 1,
				dragItem.getImageSize().height + 1);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				0.8f));
		ItemPainter.getInstance().paint(g2, dragItem, true, false, false,
				false, true, false, false);
		g2.dispose();

		// Offset is grid origin minus item position, e.g. origin (0,0), item at (30,50) gives
		// (-30,-50).
		EventTransferable t = new EventTransferable(dragItem.getTransferable(),
				new Point(calendarView.getGrid().origin.x - item.getPosition().x,
						calendarView.getGrid().origin.y - item.getPosition().y),
				calendarView, dragItem.getEventCount());

		evt.getSourceAsDragGestureRecognizer().setSourceActions(
				DnDConstants.ACTION_COPY_OR_MOVE);
		// Null cursor leaves cursor choice to the drag system; the image sits 10,10 from the
		// pointer.
		evt.startDrag(null, dragImage, new Point(10, 10), t, feedbackListener);
	}
}
