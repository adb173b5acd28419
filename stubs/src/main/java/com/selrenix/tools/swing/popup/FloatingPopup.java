// Stand-in for the maker's Swing tools library (not available): gui.menu.ContextMenu under the name
// 002 uses.
package com.selrenix.tools.swing.popup;

import com.selrenix.tools.gui.menu.ContextMenu;

public class FloatingPopup extends ContextMenu {
}
