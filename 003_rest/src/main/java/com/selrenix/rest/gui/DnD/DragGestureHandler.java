/*
 * Starts a drag for the DataFile of a DataFileHolder. When a gesture is recognized, it writes the
 * file to the document's temp folder and hands the resulting File, the DataFile and the document
 * id to the drag as a FileTransferable. Images are dragged with a 200-pixel thumbnail, and other
 * files with an extension icon labeled with the file name. One DragSourceListener, built in the
 * constructor, resets the holder's cursor on every drag-source event.
 */
package com.selrenix.rest.gui.DnD;

import com.selrenix.rest.data.media.DataImage;
import com.selrenix.rest.data.media.MediaException;
import com.selrenix.rest.data.media.IconUtils;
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

public class DragGestureHandler implements DragGestureListener {

  /**
   * Must also be a Component, because the drag listener casts it to set the cursor.
   */
  protected final DataFileHolder source;
  private DragSourceListener dragListener;
  ManagedDoc managedDoc;
  /**
   * When true, the watched temp-folder copy is used instead of the plain one.
   */
  boolean editable = false;

  public DragGestureHandler(ManagedDoc argMdoc, DataFileHolder argImgBox, boolean argEditable) {
    super();
    this.source = argImgBox;
    this.managedDoc = argMdoc;
    this.editable = argEditable;

    dragListener = new DragSourceListener() {

      @Override
      public void dragEnter(DragSourceDragEvent dragSourceDragEvent) {
        ((Component) source).setCursor(Cursor.getDefaultCursor());
      }

      @Override
      public void dragOver(DragSourceDragEvent dragSourceDragEvent) {
        ((Component) source).setCursor(Cursor.getDefaultCursor());
      }

      @Override
      public void dropActionChanged(DragSourceDragEvent dragSourceDragEvent) {
        ((Component) source).setCursor(Cursor.getDefaultCursor());
      }

      @Override
      public void dragExit(DragSourceEvent dragSourceEvent) {
        ((Component) source).setCursor(Cursor.getDefaultCursor());
      }

      @Override
      public void dragDropEnd(DragSourceDropEvent dragSourceDropEvent) {
        // A successful move is only logged; nothing is removed here.
        if (dragSourceDropEvent.getDropSuccess() && dragSourceDropEvent.getDropAction() == DnDConstants.ACTION_MOVE) {

          Logger.getLogger(DragGestureHandler.class.getName()).log(Level.SEVERE, "Move DataFile ..  das sollte hier entfernt werden TODO!");
        }

        ((Component) source).setCursor(Cursor.getDefaultCursor());
      }
    };
  }

  @Override
  public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {
    try {

      // No file means no drag is started.
      if (source.getDataFile() == null) {
        return;
      }

      Image img;
      if (source.getDataFile() instanceof DataImage) {
        img = ((DataImage) source.getDataFile()).getThumbnailOfWidth(200);

      } else {
        img = IconUtils.getLabeledFileImage(source.getDataFile().getDottedExtension(), source.getDataFile().name);
      }
      File f;
      // An editable holder gets the watched copy, and a read-only one gets a plain temp copy.
      if (editable) {
        f = managedDoc.saveToTempFolderWatched(source.getDataFile());
      } else {
        f = managedDoc.saveToTempFolder(source.getDataFile());
      }
      String id = source.getDocumentId();

      FileTransferable tf = new FileTransferable(source.getDataFile(), f, id);

      // A null cursor leaves the cursor to the default drag handling; the drag image is drawn 10
      // px left of and 5 px above the pointer.
      dragGestureEvent.startDrag(null,
              img, // Bild
              new Point(-10, -5), // Bild-Versatz
              tf,
              dragListener);
    } catch (IOException ex) {
      Logger.getLogger(DragGestureHandler.class.getName()).log(Level.SEVERE, null, ex);
    } catch (MediaException ex) {
      Logger.getLogger(DragGestureHandler.class.getName()).log(Level.SEVERE, null, ex);
    }

  }

}
