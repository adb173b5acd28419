// Stand-in for the maker's macOS library (not available): decides whether the application may quit.
package com.selrenix.osxlib;

public interface QuitActionHandler {

	/** True when the application may quit. */
	boolean performQuit();
}
