/*
 * Offers one file, plus an optional media record, as drag-and-drop or clipboard data. The file is
 * always offered as a file list. A DataImage record also adds the image flavor, and the stored
 * class name adds a ContainerDataFlavor. getTransferData answers only the file-list and image
 * flavors and gives null for any other.
 */
package com.selrenix.rest.gui.dnd;

import com.selrenix.rest.gui.DnD.ContainerDataFlavor;
import com.selrenix.rest.data.media.MediaException;
import com.selrenix.rest.data.media.DataFile;
import com.selrenix.rest.data.media.DataImage;
import com.selrenix.tools.collections.CArrayList;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileImageTransferable implements Transferable {

    /**
     * Built once in the constructor and returned as this same instance on every file-list request.
     */
    private List<File> files;
    private DataFile dataFile;
    /**
     * Read each time getTransferDataFlavors runs, to build a new ContainerDataFlavor.
     */
    private String className;

    public FileImageTransferable(final DataFile dataFile, final File file, final String className) {
        this.files = new CArrayList<File>(file);
        this.className = className;
        this.dataFile = dataFile;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        try {
            if (this.dataFile != null
                    && this.dataFile instanceof DataImage) {
                return new DataFlavor[]{
                            DataFlavor.javaFileListFlavor,
                            DataFlavor.imageFlavor, new ContainerDataFlavor(this.className)};
            } else {
                return new DataFlavor[]{
                            DataFlavor.javaFileListFlavor,
                            new ContainerDataFlavor(this.className)};
            }

        } catch (ClassNotFoundException ex) {
            return new DataFlavor[]{DataFlavor
                        .javaFileListFlavor};
        }
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        if( this.dataFile != null
                && this.dataFile instanceof DataImage
                && flavor == DataFlavor.imageFlavor ){
            return true;
        } else {
            return flavor == DataFlavor.javaFileListFlavor
                    || (flavor instanceof ContainerDataFlavor);
        }
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) {
        if (flavor == DataFlavor.javaFileListFlavor) {
            return this.files;
        }  else if (flavor == DataFlavor.imageFlavor) {
            if (this.dataFile != null
                    && this.dataFile instanceof DataImage) {
                try {
                    return ((DataImage) this.dataFile).getImage();
                } catch (MediaException ex) {
                    Logger.getLogger(FileImageTransferable.class.getName()).log(Level.SEVERE, null, ex);
                    return null;
                }
            } else {
                return null;
            }

        } else {
            return null;
        }
    }

}
