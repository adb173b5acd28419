/*
 * Keeps a map from DataFile entries to local files and watches each file so edits on disk are
 * copied back into the ManagedDoc. add registers a callback that, on the Swing event thread,
 * reloads the DataFile and saves it to the document. remove stops tracking, delete also erases the
 * file, and reset does both for every entry and then resets the watcher.
 */
package com.selrenix.rest.cache;

import com.selrenix.rest.SClient.connection.Resettable;
import com.selrenix.rest.data.media.DataFile;
import com.selrenix.rest.doccontroller.DocRollbackException;
import com.selrenix.rest.doccontroller.collectionupdate.EqualityUtils;
import com.selrenix.rest.manager.ManagedDoc;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class DocFileCache implements Resettable{
      ManagedDoc doc;
      FileWatcher watcher;    
    /**
     * Keys are matched through EqualityUtils rather than the map's own lookup in add, remove and
     * delete; getFiles returns the live key set.
     */
    private HashMap<DataFile, File> files = new HashMap<DataFile, File>();

    public DocFileCache(ManagedDoc doc) {
        this.doc = doc;
    }
    
    public Collection<DataFile> getFiles(){
        return files.keySet();
    }
    
    public void add( final DataFile dataFile, File file){
        // The watcher is created lazily on first add, so any key present in files implies a
        // non-null watcher for remove, delete and reset.
        if (watcher == null) {
            watcher = new FileWatcher();
        }
        // A duplicate DataFile is ignored, keeping its first File and watch.
        if (!EqualityUtils.containsKey(files, dataFile)) {
            files.put(dataFile, file);
            watcher.watch(file, new FileCallback() {
                @Override
                public void fileChanged(final File file) {
                    // Skips events where the path is no longer a regular file, such as after
                    // deletion.
                    if (file.isFile()) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (dataFile.updateFromFile(file)) {
                                    try {
                                        //update
                                        dataFile.saveToManagedDoc(doc);
                                    } catch (DocRollbackException ex) {
                                        Logger.getLogger(DocFileCache.class.getName()).log(Level.SEVERE, null, ex);
                                        // Stops watching after a failed save but leaves the file
                                        // on disk.
                                        DocFileCache.this.remove(dataFile);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }
    
    public boolean remove(DataFile file){        
        if (EqualityUtils.containsKey(files, file)) {
           watcher.unwatch(files.get(file));
           EqualityUtils.removeKey(files, file); 
            return true;
        }
        return false;
    }
    
    public boolean delete(DataFile file){        
        if (EqualityUtils.containsKey(files, file)) {
            watcher.unwatch(files.get(file));
            files.get(file).delete();
            EqualityUtils.removeKey(files, file); 
            return true;
        }
        return false;
    }

    @Override
    public boolean reset() {
        for ( File file : files.values()){
            watcher.unwatch(file);
            file.delete();
        }
        files.clear();
        if (watcher != null) {
            watcher.reset();            
        }
        return true;
    }
    
}
