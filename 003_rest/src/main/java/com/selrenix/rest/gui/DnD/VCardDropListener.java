/*
 * Drop-target logic for contacts: dropped files or text are parsed as vCards with ContactUtils,
 * and each non-empty result goes to the subclass's importVCards. It follows DataDropListener's
 * flow, accepting string data where that class accepts images. It also ignores or rejects any drag
 * that carries a ContainerDataFlavor with the target document's id. managedDoc must be non-null
 * whenever such a flavor is present, because it is read without a null check. A drop that offers
 * neither supported flavor is rejected.
 */
package com.selrenix.rest.gui.DnD;

import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.util.ContactUtils;

import java.awt.Component;
import java.awt.Cursor;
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
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sourceforge.cardme.vcard.VCard;

public abstract class VCardDropListener implements DropTargetListener {

  Component component;
  ManagedDoc managedDoc;

  public VCardDropListener(Component c, ManagedDoc docc) {
    component = c;
    managedDoc = docc;
  }

  @Override
  public void dragEnter(DropTargetDragEvent dtde) {
    DataFlavor[] dlf = dtde.getCurrentDataFlavors();
    for (DataFlavor f : dlf) {
      if (f instanceof ContainerDataFlavor) {
        // Same-document drags are left unaccepted.
        if (((ContainerDataFlavor) f).getContainerId().equalsIgnoreCase(managedDoc.getDoc().getId())) {
          return;
        }
      }
    }

    if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor) || dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
      // Move and copy are accepted while dragging, but drop always accepts as a copy.
      dtde.acceptDrag(DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);
    }
  }

  @Override
  public void dragOver(DropTargetDragEvent dtde) {
    DataFlavor[] dlf = dtde.getCurrentDataFlavors();
    for (DataFlavor f : dlf) {
      if (f instanceof ContainerDataFlavor) {
        if (((ContainerDataFlavor) f).getContainerId().equalsIgnoreCase(managedDoc.getDoc().getId())) {
          return;
        }
      }
    }
    if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor) || dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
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
          // Same-document drops are explicitly rejected.
          if (((ContainerDataFlavor) f).getContainerId().equalsIgnoreCase(managedDoc.getDoc().getId())) {
            dtde.rejectDrop();
            return;
          }
        }
      }

      // A file list is checked before text, and this branch always returns.
      if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
        try {

          dtde.acceptDrop(DnDConstants.ACTION_COPY);
          Transferable tr = dtde.getTransferable();
          java.util.List<File> fileList = (java.util.List<File>) tr.getTransferData(DataFlavor.javaFileListFlavor);
          // Becomes true once any file yields at least one vCard.
          boolean isOK = false;

          // Every file is tried, so importVCards can run once per file; a failure on one file is
          // logged and the loop goes on.
          for (File lf : fileList) {
            try {
              List<VCard> vCards = ContactUtils.importVCards(lf);
              if (vCards != null && !vCards.isEmpty()) {
                isOK = true;
                importVCards(managedDoc, vCards);
              }
            } catch (Exception ex) {
              Logger.getLogger(DataDropListener.class.getName()).log(Level.SEVERE, null, ex);
            }
          }
          // For example, with three files where only the second parses, importVCards runs once and
          // the drop reports success.
          dtde.dropComplete(isOK);

        } catch (UnsupportedFlavorException ex) {
          // A failure to read the file list ends the drop without logging.
          dtde.dropComplete(false);
          return;
        } catch (IOException ex) {
          dtde.dropComplete(false);
          return;
        }
        component.setCursor(Cursor.getDefaultCursor());
        return;

      }

      // Text is parsed directly as vCard data.
      if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
        component.setCursor(Cursor.getDefaultCursor());
        boolean isOK = false;
        try {
          dtde.acceptDrop(DnDConstants.ACTION_COPY);
          Transferable tr = dtde.getTransferable();
          String str = (String) tr.getTransferData(DataFlavor.stringFlavor);
          List<VCard> vCards = ContactUtils.parseVCards(str);
          if (vCards != null && !vCards.isEmpty()) {
            isOK = true;
            importVCards(managedDoc, vCards);
          }
          // Text that contains no vCards completes the drop as failed.
          dtde.dropComplete(isOK);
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

      Transferable tfb = dtde.getTransferable();
      DataFlavor[] dfl = tfb.getTransferDataFlavors();
      System.out.print("sidufhbsidbfsduf");
      // If neither flavor is offered, the drop is rejected.
      dtde.rejectDrop();
    } catch (Throwable e) {
      Logger.getLogger(DataDropListener.class.getName()).log(Level.SEVERE, "Error in Drop: ", e);
      dtde.dropComplete(false);
    }
  }

  /**
   * Receives this listener's document and a non-empty list, and may be called several times for a
   * single drop.
   */
  public abstract void importVCards(ManagedDoc argMdoc, java.util.List<VCard> list);

}
