// Stand-in for the maker's GUI library (not available): the scroll bar look of
// com.selrenix.GUITools.UIs.Aqua.AquaGUIScrollBarUI under the name 002 uses.
package com.selrenix.ui.laf.scroll;

import com.selrenix.GUITools.UIs.Aqua.AquaGUIScrollBarUI;

public class StyledScrollBarUI extends AquaGUIScrollBarUI {
}
