/*
 * A panel that fills its whole area with ColorPalette.shade(100) and reports a zero minimum size,
 * so a layout may shrink it away completely.
 */
package com.selrenix.rest.gui.preview;

import com.selrenix.tools.ui.ColorPalette;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class ColorPanel extends JPanel{
	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2=(Graphics2D)g;
		g.setColor(ColorPalette.shade(100));
		g.fillRect(0,0,getWidth(),getHeight());
	}
	
	@Override
	public Dimension getMinimumSize()
	{
	return new Dimension(0,0);
	}
}
