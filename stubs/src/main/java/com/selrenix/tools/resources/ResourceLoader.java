// Stand-in for the maker's tool library (not available): the resource copier of ResourceExtractor under part 003's
// names, and icons read from the image resources beside a class.
package com.selrenix.tools.resources;

import java.io.File;
import java.io.IOException;

import com.selrenix.tools.gui.icons.ResourceIcon;

public class ResourceLoader extends ResourceExtractor {

	private final Class<?> resourceClass;

	private ResourceLoader(Class<?> resourceClass) {
		this.resourceClass = resourceClass;
	}

	/** A loader of the resources that lie beside resourceClass. */
	public static ResourceLoader forClass(Class<?> resourceClass) {
		return new ResourceLoader(resourceClass);
	}

	public ResourceIcon getIcon(String name) {
		return new ResourceIcon(resourceClass, name);
	}

	public static File copyToFile(Class<?> cls, String name, File file) throws IOException {
		return extractResource(cls, name, file);
	}

	public static File getResource(Class<?> cls, String name, File file) throws IOException {
		return extractResource(cls, name, file);
	}

	public static File getResource(Class<?> cls, String name) throws IOException {
		return getResourceFile(cls, name);
	}

	public static void copyResourceDirectory(Class<?> cls, String name, File dir) throws IOException {
		copyResourceFolder(cls, name, dir);
	}
}
