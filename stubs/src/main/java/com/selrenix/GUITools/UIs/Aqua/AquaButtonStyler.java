// Stand-in for the maker's GUI library (not available): gives a button the textured look of the
// Aqua tool bar buttons (a property that the Mac look and feel reads) and no focus ring.
// AquaButtonStyle is this class.
package com.selrenix.GUITools.UIs.Aqua;

import javax.swing.JButton;

public class AquaButtonStyler {

	public static void apply(JButton button) {
		button.putClientProperty("JButton.buttonType", "textured");
		button.setFocusPainted(false);
	}
}
