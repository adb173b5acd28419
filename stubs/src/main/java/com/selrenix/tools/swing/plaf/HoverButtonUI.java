// Stand-in for the maker's Swing tools library (not available): the flat button look of
// gui.buttons.NoBorderButtonUI, whose highlight can be switched on and off.
package com.selrenix.tools.swing.plaf;

import com.selrenix.tools.gui.buttons.NoBorderButtonUI;

public class HoverButtonUI extends NoBorderButtonUI {

	public void setEnabled(boolean enabled) {
		highlight = enabled;
	}
}
