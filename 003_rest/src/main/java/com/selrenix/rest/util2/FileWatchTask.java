/*
 * A timer task that compares a file's modification time with the last value seen. It calls
 * onChanged when that time moves and the file is not empty.
 */
package com.selrenix.rest.util2;

import java.io.File;
import java.util.TimerTask;

public abstract class FileWatchTask extends TimerTask {

    private long lastModifiedSeen;
    private File file;
  
    public FileWatchTask(File file) {
        this.file = file;
        this.lastModifiedSeen = file.lastModified();
    }
  
    @Override
    public final void run() {
        long timeStamp = file.lastModified();
        if( this.lastModifiedSeen != timeStamp ) {
            // An empty file is not reported and does not move the baseline. Example: with a
            // baseline of 1000, a rewrite to an empty file at 2000 fires nothing; the next poll
            // that sees content fires and moves the baseline to that poll's timestamp.
            if(file.length() > 0){
                this.lastModifiedSeen = timeStamp;
                onChanged(file);
            }
        }
    }
  
    protected abstract void onChanged(File file);
  
}
