// Stand-in for the maker's Swing tools library (not available): the flat button look of
// gui.buttons.NoBorderButtonUI under the name 002 uses.
package com.selrenix.tools.swing.plaf;

import com.selrenix.tools.gui.buttons.NoBorderButtonUI;

public class PlainButtonUI extends NoBorderButtonUI {
}
