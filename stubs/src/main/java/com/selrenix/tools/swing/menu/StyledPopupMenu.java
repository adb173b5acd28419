// Stand-in for the maker's Swing tools library (not available): gui.menu.ContextMenu under the name
// 002 uses.
package com.selrenix.tools.swing.menu;

import com.selrenix.tools.gui.menu.ContextMenu;

public class StyledPopupMenu extends ContextMenu {
}
