// Stand-in for the maker's Swing tools library (not available): a slim scroll bar without arrow
// buttons and track, whose rounded thumb floats over the content. The other scroll bar delegates
// (swing.SlimScrollBarUI, GUITools AquaGUIScrollBarUI, ui.laf.scroll.StyledScrollBarUI) are this one;
// a bar made opaque gets its background painted behind the thumb.
package com.selrenix.tools.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class TransparentScrollBarUi extends BasicScrollBarUI {

	private static final int THICKNESS = 10;

	@Override
	protected void installDefaults() {
		super.installDefaults();
		scrollbar.setOpaque(false);
		scrollbar.setPreferredSize(new Dimension(THICKNESS, THICKNESS));
	}

	@Override
	protected JButton createDecreaseButton(int orientation) {
		return noButton();
	}

	@Override
	protected JButton createIncreaseButton(int orientation) {
		return noButton();
	}

	private static JButton noButton() {
		JButton button = new JButton();
		button.setPreferredSize(new Dimension(0, 0));
		return button;
	}

	@Override
	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
	}

	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
		if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(new Color(0, 0, 0, isDragging || isThumbRollover() ? 140 : 90));
		g2.fillRoundRect(thumbBounds.x + 2, thumbBounds.y + 2, thumbBounds.width - 4, thumbBounds.height - 4, 6, 6);
		g2.dispose();
	}
}
