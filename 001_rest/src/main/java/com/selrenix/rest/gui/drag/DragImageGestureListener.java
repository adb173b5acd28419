package com.selrenix.rest.gui.drag;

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

/**
 * Starts a drag when the gesture hits a bubble whose event is editable, using a
 * translucent image of the item as the drag icon.
 */
public class DragImageGestureListener implements DragGestureListener {

  private BubblePanel component;
  
  private static final float DEFAULT_ALPHA = 1.0f;

  /** A graphic image of the dragged Item, used as a drag icon. */
  private BufferedImage dragImage;

  DragSourceRepaintListener repaintListener;
  
  public DragImageGestureListener(BubblePanel component) {
    this.component = component;
    this.repaintListener = new DragSourceRepaintListener(component);
  }

 

  @Override
  public void dragGestureRecognized(DragGestureEvent dge) {

    // A drag starts only when no bubble is hovered or being resized.
    if (component.getHoveredBubble() != null || component.getResizedBubble() != null)
      return;

    Point dragOrigin = new Point(dge.getDragOrigin());

    // The Tab under the drag origin
    EventBubble tabItemHit = component.getBubbleAt(dragOrigin);

    // If no Tab was hit, or it carries no data, do nothing
    if (tabItemHit == null || tabItemHit.getEvent() == null)
      return;

    // Only an editable event can be dragged.
    if (!component.calTable.getEventChangedHandler().isEventEditable(tabItemHit.getEvent())) {
      return;
    }

    // Tell the UI the Tab is being moved
    component.setDraggedBubble(tabItemHit);

    // Create a new draggable Tab to display as the drag icon.
    EventBubble dragTab = new EventBubble(component.getDraggedBubble().getEvent(), false, false,
        component.calTable.getTimeZone());
    dragTab.setShowFilmName(component.getDraggedBubble().shouldShowFilmName());

    // Compute the full size of the Tab
    dragTab.setBounds(new Rectangle(0, 0, BubblePanel.defaultSize.width, BubblePanel.defaultSize.height));

    // Text bounds and reserved area are taken from the bubble bounds
    dragTab.setTextBounds(new Rectangle(dragTab.getBounds()));

    dragTab.setReservedArea(new Rectangle(dragTab.getBounds()));

    // Create an image of the tab for use as the drag image
    dragImage = new BufferedImage(dragTab.getSize().width + 1, dragTab.getSize().height + 1,
        BufferedImage.TYPE_4BYTE_ABGR_PRE);

    // Get graphic for the buffered image
    Graphics2D g = (Graphics2D) dragImage.getGraphics();
    // The image and clip are one pixel larger than the image bounds each way; bounds of 100x20
    // give a 101x21 image.
    g.setClip(0, 0, dragTab.getSize().width + 1, dragTab.getSize().height + 1);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // Paint the dragTab image, slightly translucent
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
    // Painted through the table's bubble renderer at 0.8 alpha over the transparent image.
    component.calTable
        .getBubbleRenderer(dragTab)
        .drawEventLabel(g, dragTab, true, false, false, false, true, false, false);

    // Dispose of the graphics context
    g.dispose();

    // Offset of the mouse press within the hit Tab
    Point origin = new Point(component.mouseHandler.pressPoint.x - tabItemHit.getLocation().x,
        component.mouseHandler.pressPoint.y
        - tabItemHit.getLocation().y);

    // Carries the event, the press offset within the hit item, the source component and whether
    // the film name shows.
    EventTransferable EventTransferable = new EventTransferable(dragTab.getEvent(), origin, component,
        dragTab.shouldShowFilmName());

    // Allow moving only when the table is editable, copying always
    DragGestureRecognizer recognizer = dge.getSourceAsDragGestureRecognizer();

    // Copy is always offered; move is added only when the table is editable.
    if (component.calTable.isEditable()) {
      recognizer.setSourceActions(DnDConstants.ACTION_COPY_OR_MOVE);
    } else {
      recognizer.setSourceActions(DnDConstants.ACTION_COPY);
    }

    // The drag image is offset by 10 pixels
    dge.startDrag(null, dragImage, new Point(10, 10), EventTransferable, repaintListener);
  }

}
