/*
 * Paints a button as one segment of a joined row. The client property "JButton.segmentPosition"
 * chooses which sides paint straight, and the model state chooses the grey fill. An image-backed
 * icon is centred, and it is drawn rotated while the button is pressed, selected or hovered.
 * Preferred, minimum and maximum sizes are all the icon width plus 14 by buttonHeight. installUI
 * sets the margin, rollover, transparency and font that painting relies on.
 */
package com.selrenix.rest.gui;

import com.selrenix.tools.swing.ColorShades;
import com.selrenix.tools.swing.icons.ImageBackedIcon;
import com.selrenix.tools.ImageTools;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * UI for a segmented button.
 *
 */
public class SegmentedButtonUI extends BasicButtonUI {
	public static final int arcSize = 18;
	public int buttonHeight = 18;
	
	public void setButtonHeight(int buttonHeight) {
		this.buttonHeight = buttonHeight;
	}

	public static final Color normalColor = ColorShades.shade(170);
	public static final Color rolloverColor = ColorShades.shade(160);
	public static final Color pressedColor = ColorShades.shade(80);

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		final AbstractButton button = ((AbstractButton) c);
		button.setMargin(new Insets(1, 1, 1, 1));
		button.setRolloverEnabled(true);
		button.setOpaque(false);
		button.setFont(UiFonts.getLabelFont());
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		final AbstractButton button = (AbstractButton) c;
		final Graphics2D g2 = (Graphics2D) g;

		g2.setFont(c.getFont());

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		final int h = button.getHeight();
		final int x = 0;
		int w = button.getWidth();

		// The property must be set before painting, because equals is called on it. "first" joins
		// a neighbour on the right, "last" a neighbour on the left, and "middle" both. Any other
		// string gives a fully rounded shape.
		final String segPosition = (String) button.getClientProperty("JButton.segmentPosition");
		final boolean firstInGroup = segPosition.equals("first") || segPosition.equals("middle");
		final boolean lastInGroup = segPosition.equals("last") || segPosition.equals("middle");
		
		int extendleft = 0;
		// Extend the shape past each side that joins a neighbouring segment
		if (lastInGroup) {
			extendleft = h;
			w += h;
		} 
		if (firstInGroup) {
			w += h;
		}
		
		final Area outer = new Area(new RoundRectangle2D.Float(x - extendleft, 0, w, h, 7, 7));
		if (lastInGroup) {// cut off the left extension
			outer.subtract(new Area(new Rectangle2D.Float(-h, 0, h, h)));
		}
		if (firstInGroup) {// cut off the right extension
			outer.subtract(new Area(new Rectangle2D.Float(w, 0, h, h)));
		}

		// Mouse pressed?
		if (button.getModel().isArmed() || button.getModel().isSelected()) {
			g.setColor(pressedColor);
		}

		// Hover?
		else if (button.getModel().isRollover()) {
			g.setColor(rolloverColor);
		}

		else {
			g.setColor(normalColor);
		}
		
		g2.fill(outer);

		// The composite is set after the fill, so only the icon is drawn at half opacity when the
		// button is disabled.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, button.isEnabled() ? 1f : 0.5f));
		final Icon icon = button.getIcon();
		if (icon instanceof ImageBackedIcon) {
			final ImageBackedIcon rIcon = (ImageBackedIcon) icon;
			// For a 40-pixel button and a 16-pixel icon, iX = 12.
			int iX = (c.getWidth() - rIcon.getIconWidth()) / 2;
			int iY = (c.getHeight() - rIcon.getIconHeight()) / 2;

			final Image myImage = rIcon.getImage();
			if (button.getModel().isPressed() || button.isSelected() || button.getModel().isRollover()) {
				g.drawImage(ImageTools.rotate(myImage), iX, iY, rIcon.getIconWidth(), rIcon.getIconHeight() , null);
			} else {
				rIcon.paintIcon(button, g, iX, iY);
			}
		} 
		// Resets full opacity so later painting with this Graphics is not translucent.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
	}
	
	@Override
	public Dimension getPreferredSize(JComponent c) {
		final AbstractButton button = (AbstractButton) c;
		// The button must have an icon. A 16-pixel icon gives a width of 30.
		final int w = button.getIcon().getIconWidth() + 14;
		return new Dimension(w, buttonHeight);
	}

	@Override
	public Dimension getMinimumSize(JComponent c) {
		// Minimum and maximum match the preferred size, so layouts cannot stretch or shrink a
		// segment.
		return getPreferredSize(c);
	}

	@Override
	public Dimension getMaximumSize(JComponent c) {
		return getPreferredSize(c);
	}
}
