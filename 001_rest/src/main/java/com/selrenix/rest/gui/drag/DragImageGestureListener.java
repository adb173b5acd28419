package com.selrenix.rest.gui.drag;

import com.selrenix.rest.events.EventTransferable;
import com.selrenix.rest.gui.popup.listener.DragSourceComponent;
import com.selrenix.rest.gui.popup.listener.DraggableItem;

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
 * Starts a drag when the gesture hits an item whose data the policy's filter allows, using a
 * translucent image of the item as the drag icon.
 */
public class DragImageGestureListener implements DragGestureListener {

  private DragSourceComponent component;
  
  private static final float DEFAULT_ALPHA = 1.0f;

  /** A graphic image of the dragged Item, used as a drag icon. */
  private BufferedImage dragImage;

  DragSourceRepaintListener repaintListener;
  
  public DragImageGestureListener(DragSourceComponent component) {
    this.component = component;
    this.repaintListener = new DragSourceRepaintListener(component);
  }

 

  @Override
  public void dragGestureRecognized(DragGestureEvent dge) {

    // A drag starts only when the component has neither a drag source nor a drop target set.
    if (component.getDragSource() != null || component.getDropTarget() != null)
      return;

    Point dragOrigin = new Point(dge.getDragOrigin());

    // The Tab under the drag origin
    DraggableItem tabItemHit = component.getDraggableAt(dragOrigin);

    // If no Tab was hit, or it carries no data, do nothing
    if (tabItemHit == null || tabItemHit.getItemData() == null)
      return;

    // The policy's filter can refuse the hit item's data, and then no drag starts.
    if (!component.dragPolicy.getDragFilter().allows(tabItemHit.getItemData())) {
      return;
    }

    // Tell the UI the Tab is being moved
    component.setDraggedItem(tabItemHit);

    // Create a new draggable Tab to display as the drag icon.
    DraggableItem dragTab = new DraggableItem(component.getActiveItem().getItemData(), false, false,
        component.dragPolicy.isCopyAllowed());
    dragTab.setRenderer(component.getActiveItem().getRenderer());

    // Compute the full size of the Tab
    dragTab.setBounds(new Rectangle(0, 0, DragSourceComponent.ITEM_SIZE.width, DragSourceComponent.ITEM_SIZE.height));

    // Location and size are taken from the item bounds
    dragTab.setLocation(new Rectangle(dragTab.getItemBounds()));

    dragTab.setSize(new Rectangle(dragTab.getItemBounds()));

    // Create an image of the tab for use as the drag image
    dragImage = new BufferedImage(dragTab.getImageBounds().width + 1, dragTab.getImageBounds().height + 1,
        BufferedImage.TYPE_4BYTE_ABGR_PRE);

    // Get graphic for the buffered image
    Graphics2D g = (Graphics2D) dragImage.getGraphics();
    // The image and clip are one pixel larger than the image bounds each way; bounds of 100x20
    // give a 101x21 image.
    g.setClip(0, 0, dragTab.getImageBounds().width + 1, dragTab.getImageBounds().height + 1);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // Paint the dragTab image, slightly translucent
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
    // Painted through the policy at 0.8 alpha over the transparent image.
    component.dragPolicy
        .paintDraggedItem(dragTab)
        .paintTo(g, dragTab, true, false, false, false, true, false, false);

    // Dispose of the graphics context
    g.dispose();

    // Offset of the mouse press within the hit Tab
    Point origin = new Point(component.mouseListener.pressedPoint.x - tabItemHit.getOrigin().x,
        component.mouseListener.pressedPoint.y
        - tabItemHit.getOrigin().y);

    // Carries the item data, the press offset within the hit item, the source component and the
    // renderer.
    EventTransferable EventTransferable = new EventTransferable(dragTab.getItemData(), origin, component,
        dragTab.getRenderer());

    // Allow moving only when the policy permits it, copying always
    DragGestureRecognizer recognizer = dge.getSourceAsDragGestureRecognizer();

    // Copy is always offered; move is added only when the policy allows it.
    if (component.dragPolicy.isMoveAllowed()) {
      recognizer.setSourceActions(DnDConstants.ACTION_COPY_OR_MOVE);
    } else {
      recognizer.setSourceActions(DnDConstants.ACTION_COPY);
    }

    // The drag image is offset by 10 pixels
    dge.startDrag(null, dragImage, new Point(10, 10), EventTransferable, repaintListener);
  }

}
