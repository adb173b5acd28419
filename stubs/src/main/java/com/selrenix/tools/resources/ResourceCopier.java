// Stand-in for the maker's tool library (not available): the resource copier of ResourceExtractor under part 001's name.
package com.selrenix.tools.resources;

import java.io.File;
import java.io.IOException;

public class ResourceCopier extends ResourceExtractor {

	public static File copy(Class<?> cls, String name, File file) throws IOException {
		return extractResource(cls, name, file);
	}
}
