// Stand-in for the maker's tool library (not available): the resource copier of ResourceLoader under part 001's name.
package com.selrenix.tools.resources;

import java.io.File;
import java.io.IOException;

public class ResourceCopier extends ResourceLoader {

	public static File copy(Class<?> cls, String name, File file) throws IOException {
		return copyToFile(cls, name, file);
	}
}
