/*
 * Tracks the source side of a bubble drag. It keeps the panel's copying flag in line with the
 * user's chosen action, and when the drag ends, however it ends, it resets that flag, clears the
 * dragged bubble and repaints.
 */
package com.selrenix.rest.gui.calendar.bubble.dnd;

import com.selrenix.rest.gui.calendar.bubble.BubblePanel;
import com.selrenix.rest.gui.calendar.bubble.EventBubble;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

public class BubbleDragSourceListener implements DragSourceListener {
	private BubblePanel calTable;


	public BubbleDragSourceListener(BubblePanel argCalTable) {
		calTable=argCalTable;
	}


	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
		// Copying is set only when the user action is exactly ACTION_COPY; a move or no action
		// leaves it false.
		calTable.setCopying(dsde.getUserAction()==DnDConstants.ACTION_COPY);
		dsde.getDragSourceContext().setCursor(dsde.getDragSourceContext().getCursor());
	}
	@Override
	public void dragOver(DragSourceDragEvent dsde) {
		dsde.getDragSourceContext().setCursor(dsde.getDragSourceContext().getCursor());
	}
	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
		calTable.setCopying(dsde.getUserAction()==DnDConstants.ACTION_COPY);
		// The repaint lets the panel show the switch between copying and moving at once.
		calTable.repaint();
		dsde.getDragSourceContext().setCursor(dsde.getDragSourceContext().getCursor());
	}
	@Override
	public void dragExit(DragSourceEvent dse) {
	}
	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
		// dragDropEnd is called for successful and failed drops alike, so this is the single reset
		// point for the source side.
		calTable.setCopying(false);
		calTable.setDraggedBubble((EventBubble)null);
		calTable.repaint();
	}
}
