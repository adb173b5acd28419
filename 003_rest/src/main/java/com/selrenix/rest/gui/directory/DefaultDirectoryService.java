/*
 * DirectoryService that keeps the SCollection it is given but answers every query without it:
 * there is one root file named root, every file is a navigable directory accepted by any filter,
 * and folder creation throws UnsupportedOperationException.
 */
package com.selrenix.rest.gui.directory;

import com.selrenix.rest.SClient.Adapter.SCollection;

import java.io.File;

public class DefaultDirectoryService implements DirectoryService {
    SCollection collection;
    File root = new File("root");

    public DefaultDirectoryService(SCollection s) {
        collection = s;
    }

    @Override
    public File[] listFiles(File aDir) {
        // The directory argument is ignored; each call returns ten new relative files, test0
        // through test9.
        File[] files = new File[10];
        for (int i = 0; i < 10; i++) {
            files[i] = new File("test" + i);
        }
        return files;
    }

    @Override
    public File getRoot() {
        return root;
    }

    @Override
    public int getKind(File aFile) {
        return KIND_DIRECTORY;
    }

    @Override
    public boolean isNavigable(File aFile) {
        return true;
    }

    @Override
    public File createFolder(File aContainingDir) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean accept(File aFile, String aCurrentFilter) {
        return true;
    }
}
