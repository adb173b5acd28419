/*
 * Abstract drop target that imports contacts dropped onto a component into a managed document,
 * with subclasses supplying importContacts. Drags whose flavors include a ContainerDataFlavor
 * carrying this document's id are not accepted on entry and are rejected on drop, so a document
 * cannot receive its own data. A dropped file list is read file by file with
 * ContactUtils.importVCards, otherwise plain text is parsed with parseVCards, and each non-empty
 * result goes to importContacts.
 */
package com.selrenix.rest.gui.dnd2;

import com.selrenix.rest.gui.DnD.ContainerDataFlavor;
import com.selrenix.rest.gui.DnD.DataDropListener;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.util.ContactUtils;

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
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sourceforge.cardme.vcard.VCard;

public abstract class  FileDropTarget implements DropTargetListener  {
	
	Component component;
	ManagedDoc doc;
	
	public FileDropTarget(Component component,ManagedDoc doc) {
		this.component=component;
		this.doc=doc;
	}

	public void dragEnter(DropTargetDragEvent event) {
		for (DataFlavor flavor:event.getCurrentDataFlavors()){
			// Returning here skips acceptDrag, so a drag from this same document is not accepted
			// on entry.
			if (flavor instanceof ContainerDataFlavor && ((ContainerDataFlavor)flavor).getContainerId().equalsIgnoreCase(doc.getDoc().getId())) {
				return;
			}
		}
		if (event.isDataFlavorSupported(DataFlavor.stringFlavor) || event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
		}
	}

	public void dragOver(DropTargetDragEvent event) {
		for (DataFlavor flavor:event.getCurrentDataFlavors()){
			if (flavor instanceof ContainerDataFlavor && ((ContainerDataFlavor)flavor).getContainerId().equalsIgnoreCase(doc.getDoc().getId())) {
				return;
			}
		}
		if (event.isDataFlavorSupported(DataFlavor.stringFlavor) || event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			// This only sets a cursor hint; dragOver never calls acceptDrag, so acceptance rests
			// on dragEnter.
			component.setCursor(DragSource.DefaultCopyDrop);
		}
	}

	public void dropActionChanged(DropTargetDragEvent event) {
		component.setCursor(Cursor.getDefaultCursor());
	}

	public void dragExit(DropTargetEvent event) {
		component.setCursor(Cursor.getDefaultCursor());
	}

	/**
	* Handle the incoming drop event.
	*/
	public void drop(DropTargetDropEvent event) {
		try {
			
			// reject cards that come from a document of the same type
			for (DataFlavor flavor:event.getCurrentDataFlavors()){
				// The container id is matched against this document's id ignoring case.
				if (flavor instanceof ContainerDataFlavor && ((ContainerDataFlavor)flavor).getContainerId().equalsIgnoreCase(doc.getDoc().getId())) {
					event.rejectDrop();
					return;
				}
			}
			
			if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					// The drop is accepted as a copy before the list is read, so each read failure
					// must still call dropComplete(false) to end the transfer.
					event.acceptDrop(DnDConstants.ACTION_COPY);
					List files=null;
					boolean success = false;
					try {
						files= (List)event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					} catch (UnsupportedFlavorException ex) {
						event.dropComplete(false);
						return;
					} catch (IOException ex) {
						event.dropComplete(false);
						return;
					}
					  // Loop through the files list.
					for (Iterator iter = files.iterator(); iter.hasNext();) {
						File file = (File) iter.next();
						try {
							List cards = ContactUtils.importVCards(file);
							if (cards!=null && !cards.isEmpty()) {
								success = true;
								importContacts(doc, cards);
							}
						} catch (Exception e) {
							Logger.getLogger(DataDropListener.class.getName()).log(Level.SEVERE, null, e);
						}
					}
					event.dropComplete(success);
					component.setCursor(Cursor.getDefaultCursor());
					return;
			}
			
			// Text is checked only after the file list flavor, so a transfer offering both is
			// always treated as files.
			if (event.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				component.setCursor(Cursor.getDefaultCursor());
				boolean success = false;
				try {
					event.acceptDrop(DnDConstants.ACTION_COPY);
					String contactInfo = (String)event.getTransferable().getTransferData(DataFlavor.stringFlavor);
					
					List<VCard> newContacts = ContactUtils.parseVCards(contactInfo);
					// A null or empty parse result completes the drop with false and never calls
					// importContacts.
					if (newContacts!=null && !newContacts.isEmpty()) {
						success=true;
						importContacts(doc, newContacts);
					}
					event.dropComplete(success);
				} catch (UnsupportedFlavorException ex) {
					Logger.getLogger(DataDropListener.class.getName()).log(Level.SEVERE, null, ex);
					event.dropComplete(false);
					return;
				} catch (IOException ex) {
					Logger.getLogger(DataDropListener.class.getName()).log(Level.SEVERE, null, ex);
					event.dropComplete(false);
					return;
				}
				return;
			}
			event.rejectDrop();

			event.getTransferable().getTransferDataFlavors();
			System.out.print("sidufhbsidbfsduf");
		} catch (Throwable ex) {
			Logger.getLogger(DataDropListener.class.getName()).log(Level.SEVERE, "Error in Drop: ", ex);
			event.rejectDrop();
			event.dropComplete(false);
		}
	}
		
	/**
	 * Receives each non-empty batch of parsed cards; in the file path it runs once per file that
	 * yields cards.
	 */
	public abstract void importContacts(ManagedDoc doc, List<VCard> cards);

}
