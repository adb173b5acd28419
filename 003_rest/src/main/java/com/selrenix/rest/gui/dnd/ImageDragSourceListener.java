package com.selrenix.rest.gui.dnd;

import com.selrenix.rest.gui.image.ImageHolder;

import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;

/**
 * Clears the holder's drag mark when a drag of its image ends, also when it was dropped on itself.
 */
public class ImageDragSourceListener extends DragSourceAdapter {
	private final ImageHolder imageBox;

	public ImageDragSourceListener(ImageHolder imageBox) {
		this.imageBox = imageBox;
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
		imageBox.setAcceptingDrag(false);
	}
}
