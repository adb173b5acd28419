/*
 * Starts a drag of the data file held by a component so it can be dropped as a file elsewhere.
 * When a drag gesture is recognized, it builds a drag image: a 200-pixel-wide thumbnail for
 * images, otherwise a labeled icon for the file's extension. It then saves the file to a temp
 * folder through the managed document, wraps it with the document id in a FileTransferable and
 * starts the drag.
 */
package com.selrenix.rest.gui.dnd2;

import com.selrenix.rest.data.media.DataImage;
import com.selrenix.rest.data.media.MediaException;
import com.selrenix.rest.data.media.IconUtils;
import com.selrenix.rest.gui.DnD.DataFileHolder;
import com.selrenix.rest.gui.DnD.FileTransferable;
import com.selrenix.rest.manager.ManagedDoc;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileDragSource implements DragGestureListener {
	
	/**
	 * The holder is cast to java.awt.Component in every listener callback, so it must also be a
	 * Component or those casts throw ClassCastException.
	 */
	protected final DataFileHolder component;
	private DragSourceListener dragSourceListener;
	ManagedDoc doc;
	/**
	 * Selects which of the document's two temp-folder save calls runs when a drag starts.
	 */
	boolean move=false;
	
	public FileDragSource(ManagedDoc doc,DataFileHolder component,boolean  move) {
		this.component = component;
		this.doc=doc;
		this.move=move;
		// One listener instance is created per drag source and reused for every drag it starts; it
		// resets the component's cursor on each drag event.
		dragSourceListener = new DragSourceListener() {
			public void dragEnter(DragSourceDragEvent event) {
				((Component) component).setCursor(Cursor.getDefaultCursor());
			}
			public void dragOver(DragSourceDragEvent event) {
				((Component) component).setCursor(Cursor.getDefaultCursor());
			}
			public void dropActionChanged(DragSourceDragEvent event) {
				((Component) component).setCursor(Cursor.getDefaultCursor());
			}
			public void dragExit(DragSourceEvent event) {
				((Component) component).setCursor(Cursor.getDefaultCursor());
			}
			public void dragDropEnd(DragSourceDropEvent event) {
				if (event.getDropSuccess()) {
					int action = event.getDropAction();
					if (action == DnDConstants.ACTION_MOVE) {
						Logger.getLogger(FileDragSource.class.getName()).log(Level.SEVERE,"Move DataFile ..  das sollte hier entfernt werden TODO!");
						}
				}
				((Component) component).setCursor(Cursor.getDefaultCursor());
			}
		};
	}

	public void dragGestureRecognized(DragGestureEvent event) {
		try {
			// Without a data file the gesture is ignored and no drag starts.
			if (component.getDataFile()==null) {
				return;
			}
			Image image;
			if (component.getDataFile() instanceof DataImage) {
				DataImage img=(DataImage)component.getDataFile();
				image=img.getThumbnailOfWidth(200);
			} else {
				image=IconUtils.getLabeledFileImage(component.getDataFile().getDottedExtension(), component.getDataFile().name);
			}
			// File for the FileTransferable: a temp file when moving, else the document's file
			File file;
			if (move) {
				file=doc.saveToTempFolderWatched(component.getDataFile());
			} else {
				file=doc.saveToTempFolder(component.getDataFile());
			}
			String s=component.getDocumentId();
			
			FileTransferable transferable;
			transferable = new FileTransferable(component.getDataFile(),file,s);
			
			// The offset (-10, -5) places the drag image up and to the left of the pointer, and a
			// null cursor leaves the drag cursor to the platform.
			event.startDrag(null, image, new Point(-10, -5), transferable , dragSourceListener);
		} catch (IOException ex) {
			Logger.getLogger(FileDragSource.class.getName()).log(Level.SEVERE, null, ex);
		} catch (MediaException ex) {
			Logger.getLogger(FileDragSource.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

}
