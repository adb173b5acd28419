// Stand-in for the maker's Swing tools library (not available): a flat button look without border,
// highlighted like a menu item while selected, pressed or under the mouse. The other plain button
// delegates (MenuItemUIForButtons, ItemPickerButtonUI, swing HoverButtonUI and PlainButtonUI,
// ui.buttons.SyncListener) are this one.
package com.selrenix.tools.gui.buttons;

import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicButtonUI;

public class NoBorderButtonUI extends BasicButtonUI {

	/** Whether the selected or hovered button is highlighted. */
	protected boolean highlight = true;

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		AbstractButton button = (AbstractButton) c;
		button.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
		button.setContentAreaFilled(false);
		button.setFocusPainted(false);
		button.setRolloverEnabled(true);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		AbstractButton button = (AbstractButton) c;
		ButtonModel model = button.getModel();
		if (highlight && button.isEnabled() && (button.isSelected() || model.isArmed() || model.isRollover())) {
			g.setColor(UIManager.getColor("List.selectionBackground"));
			g.fillRect(0, 0, c.getWidth(), c.getHeight());
		}
		super.paint(g, c);
	}
}
