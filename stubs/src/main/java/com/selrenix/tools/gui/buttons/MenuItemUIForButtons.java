// Stand-in for the maker's Swing tools library (not available): the flat button look of
// NoBorderButtonUI, used for buttons that look like menu items.
package com.selrenix.tools.gui.buttons;

public class MenuItemUIForButtons extends NoBorderButtonUI {
}
