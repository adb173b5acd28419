// Stand-in for the maker's Swing tools library (not available): a scroll pane with a transparent
// layer above it, for parts that float over the content (e.g. the scroll bar). swing.ScrollPanePanel
// is the same pane under another name.
package com.selrenix.tools.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.OverlayLayout;

public class OverlayPane extends JPanel {

	private final JPanel layer = new JPanel(new BorderLayout());

	public OverlayPane(JScrollPane scrollPane) {
		setLayout(new OverlayLayout(this));
		setOpaque(false);
		layer.setOpaque(false);
		// the first component is the top one
		add(layer);
		add(scrollPane);
	}

	public JPanel getLayer() {
		return layer;
	}

	@Override
	public boolean isOptimizedDrawingEnabled() {
		return false;
	}
}
