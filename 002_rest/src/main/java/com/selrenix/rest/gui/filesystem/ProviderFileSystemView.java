/*
 * Adapts a FileProvider to Swing's FileSystemView so that a file chooser browses the provider's
 * tree instead of the local disk. Roots, home directory, listings and folder creation are all
 * passed to the provider, and its single root serves as both the only root and the home directory.
 */
package com.selrenix.rest.gui.filesystem;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

public class ProviderFileSystemView extends FileSystemView {
    private FileProvider provider;
    
    public ProviderFileSystemView(FileProvider provider) {
        this.provider = provider;
    }
    
    @Override
    public File createNewFolder(File containingDir) throws IOException {
        return provider.createFolder(containingDir);
    }

    @Override
    public File[] getRoots() {
        // Wraps the provider's one root in a one-element array, since the view API allows several
        // roots.
        File[] ret = new File[1];
        ret[0] = provider.getRoot();
        return ret;
    }
    
    @Override
    public boolean isHiddenFile(File f) {
        // No file is reported hidden, so none is filtered out.
        return false;
    }

    @Override
    public boolean isRoot(File f) {
        // Only the provider's root itself counts as a root.
        return provider.getRoot().equals(f);
    }
    
    @Override
    public File getHomeDirectory() {
        return provider.getRoot();
    }
    
    /**
     * The second argument is ignored, so the provider's full listing is returned.
     */
    @Override
    public File[] getFiles(File dir, boolean b) {
        return provider.listFiles(dir);
    }
}
