/*
 * Receives AWT drag-and-drop onto a component, parses dropped files or text with
 * ContactUtils.parseVCards and passes each non-empty card list to handleCards. The drag events
 * show a copy cursor for string or file-list data unless a ContainerDataFlavor's id equals the
 * document's id. In drop a file list is preferred over a string. Each file is parsed on its own,
 * and the drop counts as successful if any file gave cards.
 */
package com.selrenix.rest.gui.dnd;

import com.selrenix.rest.gui.DnD.ContainerDataFlavor;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.contact.ContactUtils;

import java.awt.Component;
import java.awt.Cursor;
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

import net.sourceforge.cardme.vcard.VCard;

public abstract class VCardDropListener implements DropTargetListener {

    Component component;
    ManagedDoc doc;

    public VCardDropListener(Component component, ManagedDoc doc) {
        this.component = component;
        this.doc = doc;
    }

    @Override public void dragEnter(DropTargetDragEvent dtde) {

        // Unlike DocumentDropListener, doc must be non-null here, because getDocType is called on
        // it for every ContainerDataFlavor.
        for (DataFlavor df : dtde.getCurrentDataFlavors()) {
            // Data of the document's own type is not accepted
            if (df instanceof ContainerDataFlavor && ((ContainerDataFlavor) df).getContainerId().equalsIgnoreCase(doc.getDoc().getId())) {
                return;
            }
        }

        if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor) || dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
        }

    }

    /**
     * Repeats dragEnter's checks on every move but only sets the cursor, leaving acceptance to
     * dragEnter.
     */
    @Override public void dragOver(DropTargetDragEvent dtde) {

        for (DataFlavor df : dtde.getCurrentDataFlavors()) {
            if (df instanceof ContainerDataFlavor && ((ContainerDataFlavor) df).getContainerId().equalsIgnoreCase(doc.getDoc().getId())) {
                return;
            }
        }

        if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor) || dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            component.setCursor(DragSource.DefaultCopyDrop);
        }
    }

    /**
     * The next dragOver restores the copy cursor.
     */
    @Override public void dropActionChanged(DropTargetDragEvent dtde) {
        component.setCursor(Cursor.getDefaultCursor());

    }

    @Override public void dragExit(DropTargetEvent dte) {
        component.setCursor(Cursor.getDefaultCursor());

    }

    /**
     * Drops from this document's own container are rejected before any data is read; any Throwable
     * is logged and ends the drop rejected and failed.
     */
    @Override public void drop(DropTargetDropEvent event) {

        try {

            for (DataFlavor flavor : event.getCurrentDataFlavors()) {
                if (flavor instanceof ContainerDataFlavor && ((ContainerDataFlavor) flavor).getContainerId().equalsIgnoreCase(doc.getDoc().getId())) {
                    event.rejectDrop();
                    return;
                }
            }

            if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

                try {

                    event.acceptDrop(DnDConstants.ACTION_COPY);
                    // Becomes true once any file gives cards; dropping [a with 2 cards, b giving
                    // an empty list] calls handleCards once and reports success.
                    boolean handled = false;
                    @SuppressWarnings("unchecked")
                    List<File> l = (List<File>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    for (File f : l) {
                        // Each file has its own try, so an exception from parsing or handleCards
                        // is logged and the loop moves on to the next file.
                        try {
                            List<VCard> cards = ContactUtils.parseVCards(f);
                            if (cards != null && !cards.isEmpty()) {
                                handled = true;
                                // Every file with cards is handled, so handleCards can run several
                                // times in one drop.
                                handleCards(doc, cards);
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(DocumentDropListener.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                    event.dropComplete(handled);

                } catch (UnsupportedFlavorException ex) {
                    // Failed reads of the file list end the drop as failed without logging and
                    // return before the cursor reset below.
                    event.dropComplete(false);
                    return;
                } catch (IOException ex) {
                    event.dropComplete(false);
                    return;
                }

                component.setCursor(Cursor.getDefaultCursor());
                return;
            } else if (event.isDataFlavorSupported(DataFlavor.stringFlavor)) {

                // The cursor is reset before parsing, so it is restored even when reading the text
                // fails.
                component.setCursor(Cursor.getDefaultCursor());
                boolean handled = false;
                try {

                    event.acceptDrop(DnDConstants.ACTION_COPY);
                    // The whole string is parsed as vCard text; null or an empty list leaves
                    // handled false and the drop fails.
                    List<VCard> cards = ContactUtils.parseVCards((String) event.getTransferable().getTransferData(DataFlavor.stringFlavor));
                    if (cards != null && !cards.isEmpty()) {
                        handled = true;
                        handleCards(doc, cards);
                    }
                    event.dropComplete(handled);

                } catch (UnsupportedFlavorException ex) {
                    Logger.getLogger(DocumentDropListener.class.getName()).log(Level.SEVERE, null, ex);
                    event.dropComplete(false);
                } catch (IOException ex) {
                    Logger.getLogger(DocumentDropListener.class.getName()).log(Level.SEVERE, null, ex);
                    event.dropComplete(false);
                }
                return;
            }

            // Reached only when neither a file list nor a string is offered; the drop is accepted
            // and then completed as failed.
            event.acceptDrop(DnDConstants.ACTION_COPY);
            event.getTransferable().getTransferDataFlavors();
            System.out.print("sidufhbsidbfsduf");
            event.dropComplete(false);

        } catch (Throwable ex) {
            Logger.getLogger(DocumentDropListener.class.getName()).log(Level.SEVERE, "Error in Drop: ", ex);
            event.rejectDrop();
            event.dropComplete(false);
        }

    }

    /**
     * Nothing is returned, so success depends only on whether any cards were found.
     */
    public abstract void handleCards(ManagedDoc doc, List<VCard> cards);

}
