/*
 * Drags the image shown in an ImageView, with a preview capped at 400 pixels on its longer side.
 * The drag image is only for display; the transfer always carries the full, unscaled image, and
 * the paired ImageDragSourceListener receives the drag's source events.
 */
package com.selrenix.rest.gui.dnd2;

import java.awt.Image;
import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;

import com.selrenix.rest.gui.dnd.ImageDragSourceListener;
import com.selrenix.rest.gui.dnd.ImageTransferable;
import com.selrenix.rest.gui.image.ImageView;

public class ImageDragListener implements DragGestureListener {
	
	private ImageView imageView;
	private ImageDragSourceListener dragSourceListener;
	public ImageDragListener(ImageView imagebox){
		this.imageView = imagebox;
		this.dragSourceListener = new ImageDragSourceListener(imagebox);
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent event) {
		// With no image there is nothing to transfer, so the gesture is ignored and no drag
		// starts.
		if( imageView.getImage()==null )
			return ;
		
		Image toDrag = imageView.getImage();
		int w = toDrag.getWidth(null);
		int h = toDrag.getHeight(null);
		
		// A -1 dimension keeps the aspect ratio, so an 800x600 image previews as 400x300. Square
		// images are never scaled.
		if( w>h && w>400 )
			toDrag = toDrag.getScaledInstance(400, -1, Image.SCALE_DEFAULT);
		else if( h>w && h>400)
			toDrag = toDrag.getScaledInstance(-1, 400, Image.SCALE_DEFAULT );
		
		// The cursor is null, and the preview hangs 10 pixels right of and below the pointer.
		event.startDrag(null, toDrag, new Point(10,10),new ImageTransferable(imageView.getImage()),dragSourceListener);
	}

}
