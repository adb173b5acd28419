/*
 * Keeps local files tied to DataFile objects of one ManagedDoc and pushes edits of those files
 * back into the document. watch registers a file with a lazily created FileWatcher. When the
 * poller reports a change, the update runs on the Swing event thread: the DataFile reloads itself
 * from the file and, if it changed, saves into the doc. unwatch and unwatchAndDelete stop tracking
 * one file, and clear stops and deletes all of them.
 */
package com.selrenix.rest.util2;

import com.selrenix.rest.SClient.connection.Clearable;
import com.selrenix.rest.data.media.DataFile;
import com.selrenix.rest.doccontroller.DocRollbackException;
import com.selrenix.rest.doccontroller.diff.DeepComparator;
import com.selrenix.rest.manager.ManagedDoc;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class DocFileCache implements Clearable {
    
    ManagedDoc doc;
    FileWatcher watcher;
    private HashMap<DataFile, File> files = new HashMap<DataFile, File>();
    
    public DocFileCache(ManagedDoc doc){
        this.doc = doc;
    }
    
    public Collection<DataFile> getFiles() {
        return files.keySet();
    }

    public void watch(final DataFile df, File f) {
        if (watcher == null) {
            watcher = new FileWatcher();
        }
        // Membership is tested through DeepComparator rather than the map's own lookup, and a
        // DataFile already tracked keeps its first file and listener.
        if (!DeepComparator.containsKey(files, df)) {
            files.put(df, f);
            watcher.watch(f, new FileChangeListener() {
                @Override
                public void onFileChanged(File f) {
                    // A change is acted on only while the path is a regular file.
                    if (f.isFile()) {
                        // updateFromFile and saveToManagedDoc run on the Swing event thread, not
                        // on the timer thread that detected the change.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (df.updateFromFile(f)) {
                                    try {
                                        df.saveToManagedDoc(doc);
                                    } catch (DocRollbackException ex) {
                                        Logger.getLogger(DocFileCache.class.getName()).log(Level.SEVERE, null, ex);
                                        unwatch(df);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }
    
    public boolean unwatch(final DataFile df) {
        if (DeepComparator.containsKey(files, df)) {
            // watcher is non-null here because watch creates it before adding any entry.
            watcher.unwatch(files.get(df));
            DeepComparator.removeKey(files,df);
            return true;
        }
        return false;
    }
    
    public boolean unwatchAndDelete(final DataFile df) {
        if (DeepComparator.containsKey(files, df)) {
            watcher.unwatch(files.get(df));
            File f = files.get(df);
            f.delete();
            DeepComparator.removeKey(files,df);
            return true;
        }
        return false;
    }
    
    
    
    @Override
    public boolean clear() {
        // Deletes every tracked local file, then cancels the poller.
        for(File f:files.values()){
            watcher.unwatch(f);
            f.delete();
        }
        files.clear();
        if(watcher != null){
            watcher.clear();
        }
        return true;
    }
    
}
