// Stand-in for the maker's Swing tools library (not available): an undecorated window that pops up
// next to a place on the screen, owned by the window of the component that opens it.
// dialog.window.AppDialog and ui.dialog.BaseDialog are this window.
package com.selrenix.tools.gui.popup;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import com.selrenix.tools.ColorUtils;

public class PopupDialog extends JDialog {

	public PopupDialog(Component invoker) {
		super(invoker == null ? null : SwingUtilities.getWindowAncestor(invoker));
		setUndecorated(true);
		getRootPane().setBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY));
	}

	/**
	 * Sizes the window to its preferred size and places it beside the target rectangle (both in
	 * screen coordinates): right of it, or left of it where the screen has no room on the right,
	 * gap pixels away (a negative gap overlaps), kept within the screen (screen, or else the screen
	 * of the target).
	 */
	public void showAt(Rectangle target, int gap, Rectangle screen) {
		setSize(getPreferredSize());
		Rectangle bounds = screen != null ? screen : ColorUtils.getScreenBounds(target.getLocation());
		int x = target.x + target.width + gap;
		if (x + getWidth() > bounds.x + bounds.width) {
			x = target.x - gap - getWidth();
		}
		x = Math.max(bounds.x, Math.min(x, bounds.x + bounds.width - getWidth()));
		int y = Math.max(bounds.y, Math.min(target.y, bounds.y + bounds.height - getHeight()));
		setLocation(x, y);
	}
}
