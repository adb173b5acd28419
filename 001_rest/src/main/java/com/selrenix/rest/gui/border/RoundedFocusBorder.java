/*
 * Paints a translucent rounded background with a thin outline around a component, switching to a
 * brighter two-pass ring, taken from the look-and-feel's list selection color, while the component
 * owns focus. The caller's drawing color is put back afterwards.
 */
package com.selrenix.rest.gui.border;

import com.selrenix.tools.Colors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.UIManager;
import javax.swing.border.Border;

public class RoundedFocusBorder implements Border {
	
	protected Color fillColor = new Color(0, 0, 0, 20);
	protected Color unfocusedColor = new Color(0, 0, 0, 55);
	protected Insets borderInsets = new Insets(5, 8, 5, 8);

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color oldColor = g.getColor();
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(fillColor);
		// Uses the component's own size rather than the passed bounds, inset by 3 pixels on each
		// side, so a 100x30 component gets a 94x24 fill.
		g.fillRoundRect(3, 3, c.getWidth() - 6, c.getHeight() - 6, 5, 5);

		if (c.isFocusOwner()) {
			// Focus ring is drawn in two passes with the list selection color at different alphas
			Color focusColor = UIManager.getDefaults().getColor("List.selectionBackground").brighter();

			g.setColor(Colors.withAlpha(focusColor, 100));
			g.drawRoundRect(3, 3, c.getWidth() - 6, c.getHeight() - 6, 5, 5);
			g.setColor(Colors.withAlpha(focusColor, 150));
			// The second pass starts one pixel further out, so the two alphas form a soft
			// double-width ring.
			g.drawRoundRect(2, 2, c.getWidth() - 5, c.getHeight() - 5, 6, 6);
		} else {
			g.setColor(unfocusedColor);
			g.drawRoundRect(2, 2, c.getWidth() - 5, c.getHeight() - 5, 6, 6);
		}

		g.setColor(oldColor);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return borderInsets;
	}

	@Override
	public boolean isBorderOpaque() {
		// Rounded corners stay unpainted and the fill is translucent, so whatever lies behind must
		// still be painted.
		return false;
	}
}
