// Stand-in for the maker's Swing tools library (not available): gui.TransparentScrollBarUi under the
// name 002 uses.
package com.selrenix.tools.swing;

import com.selrenix.tools.gui.TransparentScrollBarUi;

public class SlimScrollBarUI extends TransparentScrollBarUi {
}
