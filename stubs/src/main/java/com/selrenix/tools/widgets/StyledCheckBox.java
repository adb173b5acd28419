// Stand-in for the maker's Swing tools library (not available): a check box that shows its parent's
// background.
package com.selrenix.tools.widgets;

import javax.swing.JCheckBox;

public class StyledCheckBox extends JCheckBox {

	public StyledCheckBox() {
		setOpaque(false);
	}
}
