// Stand-in for the maker's macOS library (not available): routes the system's quit request (the
// application menu's Quit) to the handler, through java.awt.Desktop where the platform has one.
package com.selrenix.osxlib;

import java.awt.Desktop;

public class OSXApplication {

	public static void setQuitAction(QuitActionHandler handler) {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
			Desktop.getDesktop().setQuitHandler((event, response) -> {
				if (handler.performQuit()) {
					response.performQuit();
				} else {
					response.cancelQuit();
				}
			});
		}
	}
}
