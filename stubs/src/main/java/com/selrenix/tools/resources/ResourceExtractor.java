// Stand-in for the maker's tool library (not available): copies class-path resources (files and whole folders,
// from a folder or a jar) to files. ResourceLoader and ResourceCopier are the same under other parts' names.
package com.selrenix.tools.resources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Iterator;
import java.util.stream.Stream;

public class ResourceExtractor {

	/** Copies the resource name, found next to cls, to file, whose folders are made; returns file. */
	public static File extractResource(Class<?> cls, String name, File file) throws IOException {
		try (InputStream in = cls.getResourceAsStream(name)) {
			if (in == null) {
				throw new FileNotFoundException("no resource " + name + " next to " + cls.getName());
			}
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	public static File copyResource(Class<?> cls, String name, File file) throws IOException {
		return extractResource(cls, name, file);
	}

	/** The resource as a file: a copy that is deleted when the program ends. */
	public static File getResourceFile(Class<?> cls, String name) throws IOException {
		File file = File.createTempFile("resource", "-" + new File(name).getName());
		file.deleteOnExit();
		return extractResource(cls, name, file);
	}

	/** Copies the resource folder name, found next to cls, with all it holds into dir. */
	public static void copyResourceFolder(Class<?> cls, String name, File dir) throws IOException {
		URL url = cls.getResource(name);
		if (url == null) {
			throw new FileNotFoundException("no resource folder " + name + " next to " + cls.getName());
		}
		try (FileSystem jar = "jar".equals(url.getProtocol()) ? FileSystems.newFileSystem(url.toURI(), Collections.emptyMap()) : null;
				Stream<Path> paths = Files.walk(Paths.get(url.toURI()))) {
			Path root = Paths.get(url.toURI());
			for (Iterator<Path> it = paths.iterator(); it.hasNext();) {
				Path path = it.next();
				Path target = dir.toPath().resolve(root.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (URISyntaxException ex) {
			throw new IOException(ex);
		}
	}
}
