/*
 * Starts a drag of the holder's image once a drag gesture is recognized, and ignores gestures
 * while the holder has no image. Drag feedback goes to a single ImageDragSourceListener created
 * for the same holder.
 */
package com.selrenix.rest.gui.dnd;

import com.selrenix.rest.gui.image.ImageHolder;

import java.awt.Image;
import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;

public class ImageDragGestureListener implements DragGestureListener{
	private ImageHolder imageBox;
	private ImageDragSourceListener dragSourceListener;
	
	public ImageDragGestureListener(ImageHolder imgBox){
		this.imageBox = imgBox;
		this.dragSourceListener = new ImageDragSourceListener(imgBox);
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		if(imageBox.getImage()==null)
			return;
		Image image = imageBox.getImage();
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		// An 800x600 image is dragged as a 400x300 cue, because -1 keeps the aspect ratio. A
		// square image larger than 400 matches neither branch and stays full size.
		if(width>height && width>400){
			image = image.getScaledInstance(400, -1, Image.SCALE_DEFAULT);
		}else if(height>width && height>400){
			image = image.getScaledInstance(-1, 400, Image.SCALE_DEFAULT);
		}
		// Only the cursor image is scaled, and the transferable carries the unscaled original.
		dge.startDrag(null, image, new Point(10,10), new ImageTransferable(imageBox.getImage()), dragSourceListener);
	}

	
}
