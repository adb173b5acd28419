// Stand-in for the maker's tool library (not available): the platform checks of OsUtils under part 002's names.
package com.selrenix.tools;

public class JavaVersion extends OsUtils {

	public static boolean isDetected() {
		return isMac();
	}

	public static boolean isModern() {
		return isMac();
	}

	public static int majorVersion() {
		return getMajorVersion();
	}

	public static boolean useWhiteBackground() {
		return isMac();
	}

	public static boolean needsOpaqueFields() {
		return needsOpaqueTextFields();
	}
}
