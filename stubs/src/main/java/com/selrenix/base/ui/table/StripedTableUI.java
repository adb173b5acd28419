// Stand-in for the maker's GUI library (not available): the striped table look of
// com.selrenix.GUITools.UIs.Aqua.AquaGUITableUI under the name 002 uses.
package com.selrenix.base.ui.table;

import com.selrenix.GUITools.UIs.Aqua.AquaGUITableUI;

public class StripedTableUI extends AquaGUITableUI {
}
