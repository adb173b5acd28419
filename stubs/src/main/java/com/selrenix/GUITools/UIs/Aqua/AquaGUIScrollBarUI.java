// Stand-in for the maker's GUI library (not available): the slim scroll bar of the tools library
// (com.selrenix.tools.gui.TransparentScrollBarUi) under the name 003 uses.
package com.selrenix.GUITools.UIs.Aqua;

import com.selrenix.tools.gui.TransparentScrollBarUi;

public class AquaGUIScrollBarUI extends TransparentScrollBarUi {
}
