/*
 * Callback invoked with the watched file when a poll sees it change.
 */
package com.selrenix.rest.util2;

import java.io.File;

public interface FileChangeListener {
    
    public void onFileChanged(File f);
    
}
