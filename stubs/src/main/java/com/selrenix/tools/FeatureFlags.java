// Stand-in for the maker's tool library (not available): whether the desktop features (handing a URI to the
// mail program, the browser or a call) are available on this machine.
package com.selrenix.tools;

import java.awt.Desktop;

public class FeatureFlags {

	public static boolean isEnabled() {
		return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)
				&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE);
	}
}
