/*
 * Defines what a file browser reads from a backing source: one root, directory listings, a type
 * code per file, access checks and folder creation.
 */
package com.selrenix.rest.gui.filesystem;

import java.io.File;

public interface FileProvider {
    /**
     * The type codes that getFileType returns.
     */
    public final static int TYPE_DIRECTORY = 0;
    public final static int TYPE_FILE = 1;
    public final static int TYPE_ROOT = 2;
    public File[] listFiles(File dir);
    public File getRoot();
    public int getFileType(File f);
    public boolean isAccessible(File file);
    
    public File createFolder(File current);
    public boolean canCreate(File current, String folderName);
}
