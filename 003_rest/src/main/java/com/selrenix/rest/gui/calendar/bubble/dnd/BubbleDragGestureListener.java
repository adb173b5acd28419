/*
 * Starts a drag of a calendar event bubble when AWT recognizes a drag gesture on the bubble panel.
 * It finds the bubble under the drag origin and records it as the panel's dragged bubble. It then
 * renders a translucent copy of that bubble at default size into an image. The event, the grab
 * offset and the panel go into an EventTransferable. The one BubbleDragSourceListener created in
 * the constructor receives the drag's source events.
 */
package com.selrenix.rest.gui.calendar.bubble.dnd;

import com.selrenix.rest.calendar.EventTransferable;
import com.selrenix.rest.gui.calendar.bubble.BubblePanel;
import com.selrenix.rest.gui.calendar.bubble.EventBubble;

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

public class BubbleDragGestureListener implements DragGestureListener {

	private static final float FULL_ALPHA = 1.0f;

	private BufferedImage dragImage;
	private BubblePanel calTable;
	BubbleDragSourceListener sourceListener;


	public BubbleDragGestureListener(BubblePanel argCalTable) {
		this.calTable=argCalTable;
		sourceListener = new BubbleDragSourceListener(argCalTable);
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		// A hovered or resized bubble means another pointer interaction is under way, so no drag
		// starts.
		if (calTable.getHoveredBubble() != null || calTable.getResizedBubble() != null) return; 

		Point firstPoint=new Point(dge.getDragOrigin());
		EventBubble bubbleAtMouse=calTable.getBubbleAt(firstPoint);

		if (bubbleAtMouse == null || bubbleAtMouse.getEvent() == null) return;
		// only draggable bubbles can be drag-and-dropped
		if (!calTable.calTable.getEventChangedHandler().isEventEditable(bubbleAtMouse.getEvent())) {
			return;
		}

		// Set before the preview copy is built, because that copy reads its event and film-name
		// flag back from the panel.
		calTable.setDraggedBubble(bubbleAtMouse);

		EventBubble selbub = new EventBubble(calTable.getDraggedBubble().getEvent(),
				false,
				false,
				calTable.calTable.getTimeZone());
		selbub.setShowFilmName(calTable.getDraggedBubble().shouldShowFilmName());

		selbub.setBounds(new Rectangle(0, 0,
				BubblePanel.defaultSize.width,
				BubblePanel.defaultSize.height));
		selbub.setTextBounds(new Rectangle(selbub.getBounds()));

		selbub.setReservedArea(new Rectangle(selbub.getBounds()));

		// The image is one pixel larger than the bubble in each direction, so pixels drawn on the
		// bubble's right and bottom edges still fit inside it.
		dragImage=new BufferedImage(selbub.getSize().width+1,
				selbub.getSize().height+1,
				BufferedImage.TYPE_4BYTE_ABGR_PRE);
		Graphics2D g=(Graphics2D)dragImage.getGraphics();
		g.setClip(0, 0,
				selbub.getSize().width+1,
				selbub.getSize().height+1);

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// Painting with SRC_OVER at alpha 0.8 makes the drag image 80% opaque.
		g.setComposite(AlphaComposite
				.getInstance(AlphaComposite.SRC_OVER,0.8f));

		calTable.calTable.getBubbleRenderer(selbub).drawEventLabel(g,
				selbub,
				true, false, false, false, true, false, false);
		g.dispose();

		// Offset of the press point from the bubble's top-left corner. For example, a press at
		// (130, 45) on a bubble at (100, 40) gives (10, 5), which the drop target later subtracts
		// from the pointer.
		Point mouseOffset=new Point(
				calTable.mouseHandler.pressPoint.x-bubbleAtMouse.getLocation().x,
				calTable.mouseHandler.pressPoint.y-bubbleAtMouse.getLocation().y);

		EventTransferable t = new EventTransferable(selbub.getEvent(),
				mouseOffset,
				calTable,
				selbub.shouldShowFilmName());

		DragGestureRecognizer dgr = dge.getSourceAsDragGestureRecognizer();

		// A table that is not editable offers only copying, so the event cannot be moved out of
		// it.
		if (calTable.calTable.isEditable()) {
			dgr.setSourceActions(DnDConstants.ACTION_MOVE |
					DnDConstants.ACTION_COPY);
		} else
			dgr.setSourceActions(DnDConstants.ACTION_COPY);

		// A null cursor leaves the default drag cursor in place, and the image is drawn 10 pixels
		// right of and below the pointer.
		dge.startDrag(null, dragImage, new Point(10, 10), t, sourceListener);
	}

}
