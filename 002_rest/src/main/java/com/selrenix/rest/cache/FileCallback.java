/*
 * Callback invoked with the file a watcher saw change.
 */
package com.selrenix.rest.cache;

import java.io.File;

public interface FileCallback {
    void fileChanged(File f);
}
