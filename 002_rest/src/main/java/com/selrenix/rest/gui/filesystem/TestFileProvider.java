/*
 * Supplies fixed sample data for the FileProvider contract. It has a root named root and lists the
 * same ten files for any directory. Every file is typed as a regular file and reported accessible.
 */
package com.selrenix.rest.gui.filesystem;

import com.selrenix.rest.SClient.Adapter.SCollection;

import java.io.File;

public class TestFileProvider implements FileProvider {
    SCollection collection;
    /**
     * Created once, so getRoot returns the same instance on each call.
     */
    File root = new File("root");
    
    public TestFileProvider(SCollection collection) {
        this.collection = collection;
    }
    
    // Returns a fixed set of ten placeholder files regardless of the directory.
    @Override
    public File[] listFiles(File file) {
        // Names run from test0 to test9, and these relative paths need not exist on disk.
        File[] ret = new File[10];
        
        for(int i = 0; i < 10; i++) {
            ret[i] = new File("test"+i);
        }
        
        return ret;
    }

    @Override
    public File getRoot() {
        return root;
    }

    @Override
    public int getFileType(File f) {
        // Every file reports TYPE_FILE, even the root.
        return FileProvider.TYPE_FILE;
    }
    @Override
    public boolean isAccessible(File f) {
        return true;
    }

    @Override
    public File createFolder(File current) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean canCreate(File current, String folderName) {
        // Any name is accepted, including an empty or repeated one.
        return true;
    }
    
}
