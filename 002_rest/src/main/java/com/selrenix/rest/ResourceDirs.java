/*
 * Resolves a classpath resource to a file under a CopiedResources folder in the persistence base
 * directory, extracting it there on first request and returning the existing copy on later calls.
 */
package com.selrenix.rest;

import com.selrenix.rest.manager.PersistenceManager;
import com.selrenix.tools.resources.ResourceExtractor;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceDirs {

	private static File getCopiedResourcesDir() {

		File copiedResourcesDir = new File(PersistenceManager.getBaseDir() + File.separator + "CopiedResources");
		if (!copiedResourcesDir.exists())
			copiedResourcesDir.mkdirs();
		return copiedResourcesDir;
	}

	public static File getResourceFile(Class cls, String resource) {
		try {
			File resFile = new File(getCopiedResourcesDir().getAbsolutePath() + File.separator + resource);
			// Extraction only happens when no copy exists; if it throws, the error is logged and
			// null is returned.
			if (!resFile.exists()) {
				resFile = ResourceExtractor.extractResource(cls, resource, resFile);
			}
			return resFile;
		} catch (IOException ex) {
			Logger.getLogger(ResourceDirs.class.getName()).log(Level.SEVERE, null, ex);
		}
		return null;
	}

}
