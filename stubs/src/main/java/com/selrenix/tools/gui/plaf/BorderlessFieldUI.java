// Stand-in for the maker's Swing tools library (not available): the text field look of
// ThinLineBorderTextFieldUI without the line.
package com.selrenix.tools.gui.plaf;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import com.selrenix.tools.gui.textfield.ThinLineBorderTextFieldUI;

public class BorderlessFieldUI extends ThinLineBorderTextFieldUI {

	@Override
	protected Border createBorder() {
		return BorderFactory.createEmptyBorder(3, 5, 3, 5);
	}
}
