// Stand-in for the maker's Swing tools library (not available): ContextMenu under the name 002 uses.
package com.selrenix.tools.gui.popup;

import com.selrenix.tools.gui.menu.ContextMenu;

public class BasePopupMenu extends ContextMenu {
}
