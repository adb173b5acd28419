/*
 * Resolves string paths into child resolvers or Files; either may throw IOException.
 */
package com.selrenix.rest.gui.DnD;

import java.io.File;
import java.io.IOException;

public interface FileResolver {

    FileResolver child(String path) throws IOException;

    File toFile(String path) throws IOException;
    
    String getPath();
}
