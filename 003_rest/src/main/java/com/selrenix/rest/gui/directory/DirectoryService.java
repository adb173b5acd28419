package com.selrenix.rest.gui.directory;

import java.io.File;

/**
 *
 *  A simple directory service providing the {@code Files} inside a directory.
 *
 */
public interface DirectoryService {
    /**
     * Kind codes returned by getKind. An implementation may return other values, so callers need a
     * fallback for codes outside these three.
     */
    static final int KIND_FILE = 0;
    static final int KIND_DIRECTORY = 1;
    static final int KIND_DRIVE = 2;

    /**
     * Returns the files in a given directory.
     *
     * @param aDir the directory to be listed
     * @return the files in the directory given
     */
    public File[] listFiles(File aDir);

    /**
     * Returns the root.
     *
     * @return the root
     */
    public File getRoot();

    /**
     * Returns the kind of the file given.
     *
     * @param aFile an arbitrary file within the directory service
     * @return the kind, one of {@link DirectoryService#KIND_FILE}, {@link DirectoryService#KIND_DIRECTORY},
     * {@link DirectoryService#KIND_DRIVE} or any arbitrary value
     */
    public int getKind(File aFile);

    /**
     * Returns whether the file is navigable.
     *
     * @param aFile the file to be checked
     * @return <code>true</code> if the file can be navigated into,
     * <code>false</code> otherwise
     */
    public boolean isNavigable(File aFile);

    /**
     * Create a folder inside the given directory.
     *
     * @param aContainingDir the file giving the path
     * @return the created folder
     */
    public File createFolder(File aContainingDir);

    /**
     * Returns whether the file is to be displayed, matching a currently selected
     * filter.
     *
     * @param aFile the file who's acceptance should be checked
     * @param aCurrentFilter the current filter
     * @return whether the file is to be displayed
     */
    public boolean accept(File aFile, String aCurrentFilter);
}
