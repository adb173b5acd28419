// Stand-in for the maker's Swing tools library (not available): the panel look of
// gui.panels.ToolbarPanelUI under the name 002 uses.
package com.selrenix.tools.swing.plaf;

import com.selrenix.tools.gui.panels.ToolbarPanelUI;

public class StyledPanelUI extends ToolbarPanelUI {
}
