// Stand-in for the maker's Swing tools library (not available): the mouse helpers of FontUtils under
// the names 002 uses.
package com.selrenix.tools;

import java.awt.event.MouseEvent;

public class MouseTools {

	public static boolean isPopupTrigger(MouseEvent e) {
		return FontUtils.isRightButton(e);
	}

	public static boolean isRightClick(MouseEvent e) {
		return FontUtils.isRightButton(e);
	}
}
