package com.selrenix.rest;

import com.selrenix.rest.manager.PersistenceManager;
import com.selrenix.tools.resources.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Diese Klasse kopiert Ressourcen dieses Moduls in ein lokales Verzeichnis,
 * damit sie als einfache Dateien verfügbar sind.
 */
public class ResourceCopier {

    /**
     * Liefert das Verzeichnis für kopierte Ressourcen und legt es bei Bedarf
     * an.
     */
    private static File getResourceDirectory() {

        File directory = new File
                (PersistenceManager.getBaseDir() + File.separator + "CopiedResources");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        return directory;
    }

    /**
     * An existing copy is reused as is, so a changed resource is copied again only after the file
     * is deleted. Returns null when copying throws IOException.
     */
    public static File getCopiedResource(final Class resource, final String name) {
        File file;
        try {
            File tf = getResourceDirectory();

            // name is appended as a relative path under CopiedResources.
            file = new File(tf.getAbsolutePath() + File.separator + name);
            if (!file.exists()) {
                file = ResourceLoader.copyToFile(resource, name, file);

            }
            return file;
        } catch (IOException ex) {
            Logger.getLogger(ResourceCopier.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }

    }
}
