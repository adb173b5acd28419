// Stand-in for the maker's Swing tools library (not available): gui.textfield.ThinLineBorderTextFieldUI
// under the name 002 uses.
package com.selrenix.tools.widgets.ui;

import com.selrenix.tools.gui.textfield.ThinLineBorderTextFieldUI;

public class TextFieldUI extends ThinLineBorderTextFieldUI {
}
