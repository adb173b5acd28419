// Stand-in for the maker's Swing tools library (not available): a text field look with a thin grey
// line as border. widgets.ui.TextFieldUI and gui.plaf.BorderlessFieldUI are this look.
package com.selrenix.tools.gui.textfield;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicTextFieldUI;

public class ThinLineBorderTextFieldUI extends BasicTextFieldUI {

	@Override
	protected void installDefaults() {
		super.installDefaults();
		getComponent().setBorder(createBorder());
	}

	protected Border createBorder() {
		return BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(190, 190, 190)),
				BorderFactory.createEmptyBorder(2, 4, 2, 4));
	}
}
