package com.selrenix.rest.manager;

import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.DocActionListener;
import com.selrenix.rest.doccontroller.DocBaseException;

import java.io.File;

/**
 * Holds the file of a document and listens to its changes in order to
 * reflect them in the unsaved changes flag.
 */
@Deprecated
public abstract class FileDocConnection extends AbstractDocConnection implements DocActionListener {

    /**
     * The path where the document is stored in the file system
     */
    protected File file;

    /**
     * Initialises an empty DocConnection.
     */
    public FileDocConnection() {
    }

    /**
     * Initialise the FileDocConnection with the given file handle.
     *
     * @param argFile The file handle of the document.
     */
    public FileDocConnection(File argFile) {
        // Stays null when the no-argument constructor is used.
        this.file = argFile;
    }

    @Override
    public void disconnect() throws DocBaseException {
        // Super runs first, so state listeners are notified while still connected; if it throws,
        // connected stays unchanged.
        super.disconnect();
        this.connected = false;
    }

    @Override
    public void onActionAdded(BlockAction action) {
        // Every added action marks the document unsaved; nothing in this class clears the flag.
        this.setUnsavedChanges(true);
    }

    /**
     * Get the file handle to the file indicating the disk storage location of
     * the document.
     *
     * @return The file handle to the file.
     */
    public File getFile() {
        return file;
    }

    /**
     * Set the file handle of the document. Note that this only changes the file
     * handle and does not load any data from the new file location.
     *
     * @param file The new file handle.
     */
    public void setFile(File file) {
        // Leaves the unsaved flag as it is.
        this.file = file;
    }

    //<editor-fold defaultstate="collapsed" desc="Getters">
    public boolean isUnsaved() {
        return hasUnsavedChanges;
    }
//</editor-fold>   
}
