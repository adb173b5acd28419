// Stand-in for the maker's Swing tools library (not available): the popup menu of the application.
// popup.BasePopupMenu, swing.menu.StyledPopupMenu and swing.popup.FloatingPopup are this menu.
package com.selrenix.tools.gui.menu;

import javax.swing.JPopupMenu;

public class ContextMenu extends JPopupMenu {
}
