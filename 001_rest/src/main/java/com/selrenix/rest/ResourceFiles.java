/*
 * Resolves classpath resources to real files under a CopiedResources folder in the persistence
 * base directory, copying each one on its first request.
 */
package com.selrenix.rest;

import com.selrenix.rest.manager.PersistenceManager;
import com.selrenix.tools.resources.ResourceCopier;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceFiles {

    private static File getCopiedResourcesDir() {
        File dir = new File(PersistenceManager.getBaseDir() + File.separator + "CopiedResources");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns the copied resource file, copying it there first if it does not exist yet.
     */
    public static File getResourceFile(Class anyClass, String relativeLocation) {
        try {
            File extracted = new File(getCopiedResourcesDir().getAbsolutePath() + File.separator + relativeLocation);
            // An existing file is reused as it is and never copied again, even if the bundled
            // resource differs; on IOException the error is logged and null is returned.
            if (!extracted.exists()) {
                extracted = ResourceCopier.copy(anyClass, relativeLocation, extracted);
            }
            return extracted;
        } catch (IOException ex) {
            Logger.getLogger(ResourceFiles.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
