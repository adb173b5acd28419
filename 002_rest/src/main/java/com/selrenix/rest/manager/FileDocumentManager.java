/*
 * Document manager bound to a local File that marks the document as unsaved whenever an action is
 * added. It completes closeConnection by clearing the connected flag after the base class has
 * notified state listeners.
 */
package com.selrenix.rest.manager;

import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.DocActionListener;
import com.selrenix.rest.doccontroller.DocumentException;

import java.io.File;

/**
 * Document manager for a local file.
 *
 */
@Deprecated
public abstract class FileDocumentManager extends DocumentManagerBase implements DocActionListener
{
    protected File file;

    public FileDocumentManager()
    {
    }

    public FileDocumentManager(File file)
    {
        this.file = file;
    }

    @Override
    public void closeConnection() throws DocumentException
    {
        super.closeConnection();
        // Cleared only after super succeeds, so listeners still see the connection as open and a
        // failed close leaves it set.
        connected = false;
    }

    @Override
    public void onActionAdded(BlockAction action)
    {
        // Every added action sets the flag; nothing in this class resets it to false.
        setUnsavedChanges(true);
    }

    public File getFile()
    {
        return file;
    }

    public void setFile(File file)
    {
        this.file = file;
    }

    public boolean hasUnsavedChanges()
    {
        return unsavedChanges;
    }
}
