package com.selrenix.rest.UserFiles;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A directory keeps its name encoded like every UserFile and gives it back as it was set. */
public class UserDirectoryFileTest {

	@Test
	public void nameSetIsTheNameGivenBackAlsoAfterTheMapRoundTrip() {
		UserDirectoryFile directory = new UserDirectoryFile();
		directory.setName("Projekte 2024");
		assertEquals("Projekte 2024", directory.getName());

		UserDirectoryFile loaded = new UserDirectoryFile();
		loaded.fromMap(directory.toMap(1), 1);
		assertEquals("Projekte 2024", loaded.getName());
	}
}
