/*
 * A plain panel filled entirely with ColorPalette.shade(100). Its zero minimum size lets a split
 * pane shrink it away completely.
 */
package com.selrenix.rest.gui.spaceview;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import com.selrenix.tools.gui.ColorPalette;

public class ShadePanel extends JPanel {

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g.setColor(ColorPalette.shade(100));
		g.fillRect(0, 0, getWidth(), getHeight());
		
	}

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(0, 0);
	}

}
