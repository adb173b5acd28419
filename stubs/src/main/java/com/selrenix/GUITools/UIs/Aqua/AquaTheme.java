// Stand-in for the maker's GUI library (not available): installs the application's look before the
// first window is made; on plain Swing, the look and feel of the platform.
package com.selrenix.GUITools.UIs.Aqua;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

public class AquaTheme {

	public static void install() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			Logger.getLogger(AquaTheme.class.getName()).log(Level.WARNING, "look and feel not installed", e);
		}
	}
}
