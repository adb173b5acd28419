/*
 * Lets an ImageHolder component accept a dropped image, given either as image data or as a list of
 * files. dragEnter decides whether to accept and sets the holder's accepting-drag flag so it can
 * paint a cue. dragExit and drop clear that flag again, each followed by a repaint. On drop the
 * image is decoded and passed to the holder's setImage.
 */
package com.selrenix.rest.gui.dnd;

import com.selrenix.rest.gui.image.ImageHolder;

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

public class ImageDropTargetListener implements DropTargetListener{
	private ImageHolder imageBox;
	public ImageDropTargetListener(ImageHolder imageBox){
		// The holder is cast to JComponent throughout, to check isEnabled and to repaint, so any
		// other kind of holder is refused here.
		if(!(imageBox instanceof JComponent))
			throw new IllegalArgumentException("imagebox must be instanceof JComponent!");
		this.imageBox = imageBox;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		boolean accept = false;
		// A disabled component rejects every drag, whatever flavors it carries.
		if(((JComponent) imageBox).isEnabled() && dtde.isDataFlavorSupported(DataFlavor.imageFlavor))
			accept = true;
		else if(((JComponent) imageBox).isEnabled() && dtde.getTransferable().isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
			try{
				// The first file-list flavor holding a single file ends the loop. A list of two
				// files leaves accept false, and the loop moves on to the next flavor.
				DataFlavor[]flavors = dtde.getTransferable().getTransferDataFlavors();
				for(DataFlavor flavor : flavors)
					if(flavor.isFlavorJavaFileListType()){
						@SuppressWarnings({ "rawtypes", "unchecked" })
						List<File> files	= (List)dtde.getTransferable().getTransferData(flavor);
						// Exactly one file is required, and it must decode as an image.
						if(files!=null && files.size()==1){
							File f = files.get(0);
							// ImageIO.read returns null when no reader knows the format, which
							// rejects the drag. The file is decoded here once just for this check,
							// and again on drop.
							accept = ImageIO.read(f) != null;
							break;
						}
					}
			}catch(UnsupportedFlavorException ex){
				accept=false;
			}catch(IOException ex){
				accept=false;
			}
		}
		
		if(accept){
			// Copy is the only action offered while accepting.
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
			imageBox.setAcceptingDrag(true);
			((JComponent) imageBox).repaint();
		}else{
			imageBox.setAcceptingDrag(false);
			((JComponent) imageBox).repaint();
			dtde.rejectDrag();
		}
		
		
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		List<DataFlavor> li = dtde.getCurrentDataFlavorsAsList();
		for(DataFlavor l: li){
			System.out.println(l);
		}
		
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		imageBox.setAcceptingDrag(false);
		((JComponent) imageBox).repaint();
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		if(!dtde.isDataFlavorSupported(DataFlavor.imageFlavor) && !dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			return;
		try{
			// Image data is preferred over a file list when the drag carries both.
			dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
			if(dtde.isDataFlavorSupported(DataFlavor.imageFlavor)){
				imageBox.setImage((Image)dtde.getTransferable().getTransferData(DataFlavor.imageFlavor));
			}else{
				// Only the first file of the list is read, and if ImageIO cannot decode it, null
				// is passed to setImage.
				BufferedImage img = ImageIO.read((File)((List)dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)).get(0));
				imageBox.setImage(img);
			}
			dtde.dropComplete(true);
		}catch(UnsupportedFlavorException ex){
			dtde.dropComplete(false);
			return;
		}catch(IOException ex){
			dtde.dropComplete(false);
			return;
		}catch(Throwable ex){
			ex.printStackTrace();
			dtde.dropComplete(false);
			return;
		}finally{
			// Runs on every path through the try, so the drag cue is cleared after both successful
			// and failed drops.
			imageBox.setAcceptingDrag(false);
			((JComponent) imageBox).repaint();
		}
		
	}

}
