// Stand-in for the maker's Swing tools library (not available): gui.SmallLabel under the name 002
// uses.
package com.selrenix.tools.swing;

import com.selrenix.tools.gui.SmallLabel;

public class StyledLabel extends SmallLabel {
}
