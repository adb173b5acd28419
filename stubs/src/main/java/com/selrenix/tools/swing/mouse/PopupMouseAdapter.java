// Stand-in for the maker's Swing tools library (not available): gui.listeners.PopupMouseListener under
// the names 002 uses.
package com.selrenix.tools.swing.mouse;

import java.awt.event.MouseEvent;

import com.selrenix.tools.gui.listeners.PopupMouseListener;

public abstract class PopupMouseAdapter extends PopupMouseListener {

	public abstract void showPopup(MouseEvent e);

	@Override
	public void showPopupMenu(MouseEvent e) {
		showPopup(e);
	}
}
