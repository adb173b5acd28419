/*
 * Mirrors a drag started by DragImageGestureListener onto its BubblePanel, which it receives as
 * the listener passed to startDrag: it keeps the panel's copying flag matched to the user's drop
 * action and, once the drop ends, clears that flag and the dragged bubble and repaints.
 */
package com.selrenix.rest.gui.drag;

import com.selrenix.rest.gui.calendar.bubble.BubblePanel;
import com.selrenix.rest.gui.calendar.bubble.EventBubble;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

public class DragSourceRepaintListener implements DragSourceListener {

  private BubblePanel component;
  
  public DragSourceRepaintListener(BubblePanel component) {
    this.component = component;
  }

  @Override
  public void dragEnter(DragSourceDragEvent dsde) {
    // Copying is true only for exactly ACTION_COPY, so a move or no action sets false.
    component.setCopying(dsde.getUserAction() == DnDConstants.ACTION_COPY);

    dsde.getDragSourceContext().setCursor(dsde.getDragSourceContext().getCursor());
  }

  @Override
  public void dragOver(DragSourceDragEvent dsde) {
    dsde.getDragSourceContext().setCursor(dsde.getDragSourceContext().getCursor());
  }

  @Override
  public void dropActionChanged(DragSourceDragEvent dsde) {
    component.setCopying(dsde.getUserAction() == DnDConstants.ACTION_COPY);
    component.repaint();
    dsde.getDragSourceContext().setCursor(dsde.getDragSourceContext().getCursor());
  }

  @Override
  public void dragExit(DragSourceEvent dse) {
  }

  @Override
  public void dragDropEnd(DragSourceDropEvent dsde) {
    // Runs whether the drop succeeded or failed, so the panel always leaves drag state.
    component.setCopying(false);
    component.setDraggedBubble((EventBubble) null);
    component.repaint();
  }

}
