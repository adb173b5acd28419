/*
 * Receives AWT drag-and-drop onto a component and hands a dropped file or image to a subclass as a
 * DataFile for a ManagedDoc. The drag events and drop first scan the offered flavors for a
 * ContainerDataFlavor whose container id equals the document's id, ignoring case, and stop there.
 * Otherwise a file list or image gets a copy cursor, and drop prefers the file list over the
 * image. The boolean from handleFile becomes the dropComplete result.
 */
package com.selrenix.rest.gui.dnd;

import com.selrenix.rest.gui.DnD.ContainerDataFlavor;
import com.selrenix.rest.data.media.MediaException;
import com.selrenix.rest.data.media.DataFile;
import com.selrenix.rest.data.media.DataImage;
import com.selrenix.rest.manager.ManagedDoc;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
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

public abstract class DocumentDropListener implements DropTargetListener {

    /**
     * Component whose cursor shows the copy-drop cursor while a drag is over it.
     */
    Component component;
    /**
     * May be null; the same-container check is then skipped and handleFile receives null.
     */
    ManagedDoc doc;

    public DocumentDropListener(Component component, ManagedDoc doc) {
        this.component = component;
        this.doc = doc;
    }

    /**
     * Returning early from the loop leaves the drag unaccepted; otherwise copy or move is accepted
     * only for an image or a file list.
     */
    @Override public void dragEnter(DropTargetDragEvent dtde) {

        for (DataFlavor df : dtde.getCurrentDataFlavors()) {
            if (df instanceof ContainerDataFlavor) {

                    // Data of the document's own type is not accepted
                    if (doc != null && ((ContainerDataFlavor) df).getContainerId().equalsIgnoreCase(doc.getDoc().getId())) {
                        return;

                    }

            }
        }

        if (dtde.isDataFlavorSupported(DataFlavor.imageFlavor) || dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
        }

    }

    /**
     * Runs on each move and repeats dragEnter's checks, but it only sets the cursor and never
     * calls acceptDrag.
     */
    @Override public void dragOver(DropTargetDragEvent dtde) {

        for (DataFlavor df : dtde.getCurrentDataFlavors()) {
            if (df instanceof ContainerDataFlavor) {
                if (doc != null && ((ContainerDataFlavor) df).getContainerId().equalsIgnoreCase(doc.getDoc().getId())) {
                    return;
                }
            }
        }

        if (dtde.isDataFlavorSupported(DataFlavor.imageFlavor) || dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            component.setCursor(DragSource.DefaultCopyDrop);
        }
    }

    /**
     * The default cursor set here lasts until the next dragOver sets the copy cursor again.
     */
    @Override public void dropActionChanged(DropTargetDragEvent dtde) {
        component.setCursor(Cursor.getDefaultCursor());

    }

    @Override public void dragExit(DropTargetEvent dte) {
        component.setCursor(Cursor.getDefaultCursor());

    }

    /**
     * A file list is tried before an image, so a drag offering both goes through the file branch
     * only.
     */
    @Override public void drop(DropTargetDropEvent event) {

        try {

            for (DataFlavor flavor : event.getCurrentDataFlavors()) {
                if (flavor instanceof ContainerDataFlavor) {
                    if (doc != null && ((ContainerDataFlavor) flavor).getContainerId().equalsIgnoreCase(doc.getDoc().getId())) {
                        event.rejectDrop();
                        return;
                    }
                }
            }

            if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

                try {

                    // The drop is accepted before the transfer data is read, as the AWT drop
                    // protocol expects; the action is copy even though dragEnter allowed move.
                    event.acceptDrop(DnDConstants.ACTION_COPY);
                    @SuppressWarnings("unchecked")
                    List<File> l = (List<File>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    // Only the first file that can be read is handled
                    for (File f : l) {

                        // Files that give null are skipped; with [a, b, c], where a gives null and
                        // b a DataFile, b goes to handleFile and c is never read.
                        DataFile df = DataFile.fromFile(f);
                        if (df != null) {
                                    event.dropComplete(handleFile(doc,  df));
                                    return;                   
                        }
                    }

                    // Reached for an empty list or when no file gives a DataFile; the drop is
                    // still reported successful.
                    event.dropComplete(true);

                } catch (UnsupportedFlavorException ex) {
                    event.rejectDrop();
                    event.dropComplete(false);
                    return;
                } catch (IOException ex) {
                    event.rejectDrop();
                    event.dropComplete(false);
                    return;
                } catch (MediaException ex) {
                    // This catch does not return, unlike the two above, so the cursor reset below
                    // still runs.
                    Logger.getLogger(DocumentDropListener.class.getName()).log(Level.SEVERE, null, ex);
                    event.dropComplete(false);
                }

                component.setCursor(Cursor.getDefaultCursor());
                return;
            } else if (event.isDataFlavorSupported(DataFlavor.imageFlavor)) {

                try {

               
                    event.acceptDrop(DnDConstants.ACTION_COPY);
                    
                    // The dropped image is converted with DataImage.toBufferedImage and then wrapped as
                    // a DataImage for handleFile.
                    DataImage df = new DataImage(DataImage.toBufferedImage((Image) event.getTransferable().getTransferData(DataFlavor.imageFlavor))) ; 
                
                    if(df != null) {
                        event.dropComplete(handleFile(doc,  df));
                    } else {
                        event.dropComplete(true);
                    }
                    
                
                } catch (UnsupportedFlavorException ex) {
                    Logger.getLogger(DocumentDropListener.class.getName()).log(Level.SEVERE, null, ex);
                    event.dropComplete(false);
                } catch (IOException ex) {
                    Logger.getLogger(DocumentDropListener.class.getName()).log(Level.SEVERE, null, ex);
                    event.dropComplete(false);
                }

                component.setCursor(Cursor.getDefaultCursor());

            }


        } catch (Throwable ex) {
            // Runtime exceptions, including any from handleFile, are logged here and the drop is
            // completed as failed.
            Logger.getLogger(DocumentDropListener.class.getName()).log(Level.SEVERE, "Error in Drop: ", ex);
            event.dropComplete(false);
        }
        
        
    }

    /**
     * Subclasses apply the file or image to the document; the return value is the drop's success
     * flag.
     */
    public abstract boolean handleFile(ManagedDoc doc, DataFile df);

}
