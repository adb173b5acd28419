/*
 * Drop-target logic shared by components that accept files or images: it filters each drag, then
 * turns the dropped data into a DataFile and hands it to the subclass's importFile. A drag whose
 * flavors include a ContainerDataFlavor whose id matches the target document (ignoring case) is
 * left unaccepted while dragging and rejected on drop, which keeps items dragged out of a document
 * from being dropped back into it. File lists take precedence over image data when both are
 * offered. While a usable drag hovers, the component shows the copy-drop cursor; the cursor goes
 * back to the default on exit, on action change and after a drop.
 */
package com.selrenix.rest.gui.DnD;

import com.selrenix.rest.data.media.DataFile;
import com.selrenix.rest.data.media.DataImage;
import com.selrenix.rest.data.media.MediaException;
import com.selrenix.rest.manager.ManagedDoc;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DataDropListener implements DropTargetListener {

  Component component;
  ManagedDoc managedDoc;

  /**
   * docc may be null; the same-document checks then never match.
   */
  public DataDropListener(Component c, ManagedDoc docc) {
    component = c;
    managedDoc = docc;
  }

  @Override
  public void dragEnter(DropTargetDragEvent dtde) {
    // Returning here leaves the drag neither accepted nor explicitly rejected.
    DataFlavor[] dlf = dtde.getCurrentDataFlavors();
    for (DataFlavor f : dlf) {
      if (f instanceof ContainerDataFlavor) {
        if (managedDoc != null && ((ContainerDataFlavor) f).getContainerId().equalsIgnoreCase(managedDoc.getDoc().getId())) {
          return;
        }
      }
    }

    if (dtde.isDataFlavorSupported(DataFlavor.imageFlavor) || dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
      // Both move and copy are accepted while dragging, but drop always accepts as a copy.
      dtde.acceptDrag(DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);
    }
  }

  @Override
  public void dragOver(DropTargetDragEvent dtde) {
    DataFlavor[] dlf = dtde.getCurrentDataFlavors();
    for (DataFlavor f : dlf) {
      if (f instanceof ContainerDataFlavor) {
        if (managedDoc != null && ((ContainerDataFlavor) f).getContainerId().equalsIgnoreCase(managedDoc.getDoc().getId())) {
          return;
        }
      }
    }
    if (dtde.isDataFlavorSupported(DataFlavor.imageFlavor) || dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
      // Only the cursor changes here; acceptance is decided in dragEnter.
      component.setCursor(DragSource.DefaultCopyDrop);
    }
  }

  @Override
  public void dropActionChanged(DropTargetDragEvent dtde) {
    // The copy cursor is cleared when the action changes; the next dragOver sets it again if the
    // data still qualifies.
    component.setCursor(Cursor.getDefaultCursor());
  }

  @Override
  public void dragExit(DropTargetEvent dte) {
    component.setCursor(Cursor.getDefaultCursor());
  }

  @Override
  public void drop(DropTargetDropEvent dtde) {

    try {
      DataFlavor[] dlf = dtde.getCurrentDataFlavors();
      for (DataFlavor f : dlf) {
        if (f instanceof ContainerDataFlavor) {
          // Same same-document check as in dragEnter, but here the drop is explicitly rejected.
          if (managedDoc != null && ((ContainerDataFlavor) f).getContainerId().equalsIgnoreCase(managedDoc.getDoc().getId())) {
            dtde.rejectDrop();
            return;
          }
        }
      }

      // A file list wins over image data, and this branch always returns.
      if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
        try {

          dtde.acceptDrop(DnDConstants.ACTION_COPY);
          Transferable tr = dtde.getTransferable();
          java.util.List<File> fileList = (java.util.List<File>) tr.getTransferData(DataFlavor.javaFileListFlavor);
          // only the first file that can be read as a DataFile is imported
          for (File lf : fileList) {
            // Files for which DataFile.fromFile returns null are skipped.
            DataFile file = DataFile.fromFile(lf);
            if (file != null) {
              // The drop's success is whatever importFile returns for that first readable file.
              dtde.dropComplete(importFile(managedDoc, file));
              return;
            }
          }
          // An empty list, or one with no readable file, still completes as successful.
          dtde.dropComplete(true);

        } catch (UnsupportedFlavorException ex) {
          dtde.rejectDrop();
          dtde.dropComplete(false);
          return;
        } catch (IOException ex) {
          dtde.rejectDrop();
          dtde.dropComplete(false);
          return;
        } catch (MediaException ex) {
          Logger.getLogger(DataDropListener.class.getName()).log(Level.SEVERE, null, ex);
          dtde.dropComplete(false);
        }
        component.setCursor(Cursor.getDefaultCursor());
        return;

      }

      if (dtde.isDataFlavorSupported(DataFlavor.imageFlavor)) {
        component.setCursor(Cursor.getDefaultCursor());
        try {
          dtde.acceptDrop(DnDConstants.ACTION_COPY);
          Transferable tr = dtde.getTransferable();
          Image img = (Image) tr.getTransferData(DataFlavor.imageFlavor);

          // The dropped AWT Image is converted to a BufferedImage and wrapped, so importFile
          // receives a DataImage as its DataFile.
          DataImage image = new DataImage(DataImage.toBufferedImage(img));
          if (image != null) {
            boolean isOK = importFile(managedDoc, image);
            dtde.dropComplete(isOK);
            return;
          }
          dtde.dropComplete(true);
          return;

        } catch (UnsupportedFlavorException ex) {
          Logger.getLogger(DataDropListener.class.getName()).log(Level.SEVERE, null, ex);
          dtde.dropComplete(false);
        } catch (IOException ex) {
          Logger.getLogger(DataDropListener.class.getName()).log(Level.SEVERE, null, ex);
          dtde.dropComplete(false);
        }

        return;
      }

      // If neither flavor is offered, the drop is left without an accept or a reject.
      return;
    } catch (Throwable e) {
      Logger.getLogger(DataDropListener.class
              .getName()).log(Level.SEVERE, "Error in Drop: ", e
      );
      dtde.dropComplete(false);
    }
  }

  /**
   * Receives this listener's managedDoc, which may be null; the returned flag becomes the drop's
   * success value.
   */
  abstract public boolean importFile(ManagedDoc argMdoc, DataFile argFile);

}
