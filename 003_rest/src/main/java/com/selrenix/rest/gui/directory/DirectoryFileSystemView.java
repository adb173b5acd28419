package com.selrenix.rest.gui.directory;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/**
 * A file system view whose content is provided by a {@link DirectoryService}.
 *
 */
public class DirectoryFileSystemView extends FileSystemView {
    private DirectoryService service;

    /**
     * Creates a view of a directory, based on the given directory service.
     *
     * @param service the service to use as source for the views content
     */
    public DirectoryFileSystemView(DirectoryService service) {
        this.service = service;
    }

    @Override
    public File createNewFolder(File aContainingDir) throws IOException {
        File f = service.createFolder(aContainingDir);
        return f;
    }

    @Override
    public File[] getRoots() {
        // There is always exactly one root, the service's root.
        File[] arrFiles = new File[1];
        arrFiles[0] = service.getRoot();
        return arrFiles;
    }

    @Override
    public boolean isHiddenFile(File f) {
        // No file is ever hidden; getFiles ignores useFileHiding as well.
        return false;
    }

    @Override
    public boolean isRoot(File f) {
        // Roots are compared by name only, so any file with the root's name counts as a root,
        // whatever its path.
        File root = service.getRoot();
        String rootName = root.getName();
        String fName = f.getName();
        if (rootName.equals(fName)) {
            return true;
        }
        return false;
    }

    @Override
    public File getHomeDirectory() {
        return service.getRoot();
    }

    @Override
    public File[] getFiles(File dir, boolean useFileHiding) {
        // Returns the service's array as it is, whatever the value of useFileHiding.
        File[] arrFiles = service.listFiles(dir);
        return arrFiles;
    }
}
