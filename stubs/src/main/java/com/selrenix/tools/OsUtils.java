// Stand-in for the maker's tool library (not available): platform checks. JavaVersion and LookAndFeels are the
// same checks under part 002's names. The look of macOS (Aqua) is the one that needs the special fonts and fields.
package com.selrenix.tools;

public class OsUtils {

	public static boolean isMac() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}

	public static boolean isMacOs() {
		return isMac();
	}

	/** The major number of the system's version, e.g. 10 for macOS 10.15, 14 for macOS 14.2; 0 if unknown. */
	public static int getMajorVersion() {
		String digits = System.getProperty("os.version", "").replaceAll("^\\D*(\\d*).*$", "$1");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	public static int getMacVersion() {
		return getMajorVersion();
	}

	public static int getVersion() {
		return getMajorVersion();
	}

	public static boolean useIconButtonFont() {
		return isMac();
	}

	public static boolean needsOpaqueTextFields() {
		return isMac();
	}
}
