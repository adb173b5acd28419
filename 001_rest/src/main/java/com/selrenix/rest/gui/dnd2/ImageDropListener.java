/*
 * Lets an ImageView accept an image dropped onto it, either as image data or as a single image
 * file. dragEnter decides acceptance and turns on the view's highlight, dragExit and drop turn it
 * off, and drop loads the image and hands it to setImage. The view must also be a JComponent,
 * because every method casts it to repaint or to check whether it is enabled.
 */
package com.selrenix.rest.gui.dnd2;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import com.selrenix.rest.gui.image.ImageView;

public class ImageDropListener implements DropTargetListener{
	
	private ImageView imageView ;
	
	/**
	 * The check here lets the later casts to JComponent succeed without failing.
	 */
	public ImageDropListener(ImageView imageBox) {
		if(imageBox instanceof JComponent)
			this.imageView = imageBox;
		else
			throw new IllegalArgumentException("imagebox must be instanceof JComponent!");
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		boolean accept = false;
		
		// Direct image data is accepted at once. A file list is accepted only after its file is
		// actually decoded.
		if( ((JComponent)imageView).isEnabled() && dtde.isDataFlavorSupported(DataFlavor.imageFlavor))
			accept = true;
		else if( ((JComponent)imageView).isEnabled() && dtde.getTransferable().isDataFlavorSupported(DataFlavor.javaFileListFlavor) ){
			try{
				for(DataFlavor flavor:dtde.getTransferable().getTransferDataFlavors() )
					if( flavor.isFlavorJavaFileListType()){
						List data = (List)dtde.getTransferable().getTransferData(flavor);
						// Only a list of exactly one file counts. ImageIO.read returns null when
						// no reader knows the format, so a text file is rejected.
						if( data!=null && data.size()==1){
							File f = (File)data.get(0);
							// reading fails with an IOException if the file cannot be read
							accept = ImageIO.read(f) != null;
							break;
						}
					}
			}catch(UnsupportedFlavorException | IOException ex ){
				accept = false;
			}
			
		}
		
		// The highlight marks the view as a valid target until the drag leaves or drops.
		if( accept ){
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
			imageView.setHighlighted(true);
			((JComponent)imageView).repaint();
		}else{
			imageView.setHighlighted(false);
			((JComponent)imageView).repaint();
			dtde.rejectDrag();
		}
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		// This only prints the flavors currently offered and never accepts or rejects the drag.
		for(DataFlavor flavor:dtde.getCurrentDataFlavorsAsList()){
			System.out.println( flavor );
		}
		
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		imageView.setHighlighted(false);
		((JComponent)imageView).repaint();
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		// Drops with neither flavor are ignored without calling acceptDrop or dropComplete.
		if( dtde.isDataFlavorSupported(DataFlavor.imageFlavor) || dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
			try{
				// The drop must be accepted before the transferable's data can be read.
				dtde.acceptDrop( DnDConstants.ACTION_COPY_OR_MOVE );
				if( dtde.isDataFlavorSupported(DataFlavor.imageFlavor)){
					Image img = (Image)dtde.getTransferable().getTransferData( DataFlavor.imageFlavor);
					imageView.setImage(img);
				}else{
					// Only the first file of the list is read. A file that ImageIO cannot decode
					// yields null, which is passed on as is.
					BufferedImage img = ImageIO.read( (File)((List)dtde.getTransferable().getTransferData( DataFlavor.javaFileListFlavor)).get(0));
					imageView.setImage(img);
				}
				dtde.dropComplete(true);
			}catch( UnsupportedFlavorException ex ){
				dtde.dropComplete(false);
				return ;
			}catch( IOException ex ){
				dtde.dropComplete(false);
				return ;
			}catch( Throwable th ){
				th.printStackTrace();
				dtde.dropComplete(false);
				return ;
			}finally{
				imageView.setHighlighted(false);
				((JComponent)imageView).repaint();
			}
		}
	}

}
