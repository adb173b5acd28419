/*
 * Wraps one file for drag and drop. It offers the file as a Java file list, as an AWT image when
 * the wrapped DataFile is a DataImage, and under a ContainerDataFlavor built from the source id.
 * getTransferDataFlavors and isDataFlavorSupported advertise the same flavor set, and
 * getTransferData serves the file list or loads the image when asked.
 */
package com.selrenix.rest.gui.DnD;

import com.selrenix.rest.data.media.DataFile;
import com.selrenix.rest.data.media.DataImage;
import com.selrenix.rest.data.media.MediaException;
import com.selrenix.tools.collections.CArrayList;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileTransferable implements Transferable {

    private List<File> files;
    private DataFile dataFile;
    private String sourceId;

    public FileTransferable(DataFile argFile, File file, String argSourceId) {
        // The file list is built from the single given File through CArrayList; argFile may be
        // null, which disables the image flavor.
        files = new CArrayList<File>(file);
        sourceId = argSourceId;
        dataFile = argFile;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        try {
            if (dataFile != null && dataFile instanceof DataImage)
                return new DataFlavor[]{
                    DataFlavor.javaFileListFlavor,
                    DataFlavor.imageFlavor,
                    new ContainerDataFlavor(sourceId)};
            else
                return new DataFlavor[]{
                    DataFlavor.javaFileListFlavor,
                    new ContainerDataFlavor(sourceId)};
        } catch (ClassNotFoundException ex) {
            // Building a ContainerDataFlavor can throw ClassNotFoundException; in that case only
            // the file list is offered.
            return new DataFlavor[]{
                DataFlavor.javaFileListFlavor};
        }
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (dataFile != null && dataFile instanceof DataImage) {
            if (flavor == DataFlavor.imageFlavor)
                return true;
        }
        // Flavors are compared by identity with the static DataFlavor constants, while any
        // ContainerDataFlavor is accepted whatever its source id.
        return flavor == DataFlavor.javaFileListFlavor || flavor instanceof ContainerDataFlavor;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) {
        if (flavor == DataFlavor.javaFileListFlavor) {
            return files;
        } else if (flavor == DataFlavor.imageFlavor && dataFile != null && dataFile instanceof DataImage) {
            // The image is loaded only when this flavor is requested; a MediaException is logged
            // and yields null.
            try {
                return ((DataImage) dataFile).getImage();
            } catch (MediaException ex) {
                Logger.getLogger(FileTransferable.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            }
        }
        // Any other flavor falls through to null.
        return null;
    }

}
