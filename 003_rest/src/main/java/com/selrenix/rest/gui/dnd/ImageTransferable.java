/*
 * Wraps one Image for a data transfer and offers only DataFlavor.imageFlavor. getTransferData
 * hands back the stored image itself and throws UnsupportedFlavorException for any other flavor.
 */
package com.selrenix.rest.gui.dnd;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries one image as DataFlavor.imageFlavor.
 */
public class ImageTransferable implements Transferable {
	private final Image image;

	public ImageTransferable(Image image) {
		this.image = image;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// A new array on each call, so a caller that changes it cannot change the flavors offered.
		return new DataFlavor[] { DataFlavor.imageFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.imageFlavor.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return image;
	}
}
