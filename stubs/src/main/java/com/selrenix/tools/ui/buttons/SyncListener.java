// Stand-in for the maker's Swing tools library (not available): the flat button look of
// gui.buttons.NoBorderButtonUI under the name 002 uses.
package com.selrenix.tools.ui.buttons;

import com.selrenix.tools.gui.buttons.NoBorderButtonUI;

public class SyncListener extends NoBorderButtonUI {
}
