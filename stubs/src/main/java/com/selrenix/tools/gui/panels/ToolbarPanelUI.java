// Stand-in for the maker's Swing tools library (not available): a panel look for tool bars, a light
// vertical gradient with a line at the bottom. swing.plaf.StyledPanelUI is this look.
package com.selrenix.tools.gui.panels;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPanelUI;

public class ToolbarPanelUI extends BasicPanelUI {

	@Override
	public void paint(Graphics g, JComponent c) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(new GradientPaint(0, 0, new Color(238, 238, 238), 0, c.getHeight(), new Color(210, 210, 210)));
		g2.fillRect(0, 0, c.getWidth(), c.getHeight());
		g2.setColor(new Color(170, 170, 170));
		g2.drawLine(0, c.getHeight() - 1, c.getWidth(), c.getHeight() - 1);
		g2.dispose();
	}
}
