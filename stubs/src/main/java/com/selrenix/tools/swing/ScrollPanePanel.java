// Stand-in for the maker's Swing tools library (not available): gui.OverlayPane under the names 002
// uses.
package com.selrenix.tools.swing;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.selrenix.tools.gui.OverlayPane;

public class ScrollPanePanel extends OverlayPane {

	public ScrollPanePanel(JScrollPane scrollPane) {
		super(scrollPane);
	}

	public JPanel getScrollBarPanel() {
		return getLayer();
	}
}
