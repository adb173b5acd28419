// Stand-in for the maker's Swing tools library (not available): gui.buttons.BaseButton under the name
// 002 uses.
package com.selrenix.tools.swing.buttons;

import com.selrenix.tools.gui.buttons.BaseButton;

public class ToolButton extends BaseButton {
}
