// Stand-in for the maker's tool library (not available): the resource copier of ResourceLoader under part 002's names.
package com.selrenix.tools.resources;

import java.io.File;
import java.io.IOException;

public class ResourceExtractor extends ResourceLoader {

	public static File extractResource(Class<?> cls, String name, File file) throws IOException {
		return copyToFile(cls, name, file);
	}

	public static File copyResource(Class<?> cls, String name, File file) throws IOException {
		return copyToFile(cls, name, file);
	}

	public static File getResourceFile(Class<?> cls, String name) throws IOException {
		return getResource(cls, name);
	}

	public static void copyResourceFolder(Class<?> cls, String name, File dir) throws IOException {
		copyResourceDirectory(cls, name, dir);
	}
}
