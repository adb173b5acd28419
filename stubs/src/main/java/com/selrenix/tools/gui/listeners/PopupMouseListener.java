// Stand-in for the maker's Swing tools library (not available): a mouse listener that opens the
// subclass' popup menu on the platform's popup trigger. swing.mouse.PopupMouseAdapter is this
// listener.
package com.selrenix.tools.gui.listeners;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class PopupMouseListener extends MouseAdapter {

	public abstract void showPopupMenu(MouseEvent e);

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopupMenu(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopupMenu(e);
		}
	}
}
