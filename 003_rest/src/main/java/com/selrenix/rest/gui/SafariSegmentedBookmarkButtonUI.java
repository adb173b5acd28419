/*
 * Paints one segment of a row of joined icon buttons: a gray shape rounded only on its outer ends,
 * chosen by the JButton.segmentPosition client property, with the icon centered on top. Pressed,
 * selected and hovered states darken the fill and invert the icon. The size is fixed to the icon
 * width plus 14 by fixedHeight.
 */
package com.selrenix.rest.gui;

import com.selrenix.tools.ColorUtils;
import com.selrenix.tools.gui.ColorPalette;
import com.selrenix.tools.gui.icons.RetinaIcon;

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
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class SafariSegmentedBookmarkButtonUI extends BasicButtonUI {
	
	public static final int DEFAULT_HEIGHT = 18;
	
	public int fixedHeight = DEFAULT_HEIGHT;
	
	public static final Color NORMAL_COLOR = ColorPalette.gray(170);
	public static final Color ROLLOVER_COLOR = ColorPalette.gray(160);
	public static final Color PRESSED_COLOR = ColorPalette.gray(80);

	public void setFixedHeight(int newHeight) {
		this.fixedHeight = newHeight;
	}

	@Override
	public void installUI(JComponent component) {
		super.installUI(component);
		AbstractButton button = (AbstractButton) component;
		button.setMargin(new Insets(1,1,1,1));
		button.setRolloverEnabled(true);
		button.setOpaque(false);
		button.setFont(UiFonts.getLabelFont());
	}
	
	@Override
	public void paint(Graphics g, JComponent component) {
		AbstractButton button= (AbstractButton) component;
		Graphics2D g2 = (Graphics2D) g;
		g2.setFont(component.getFont());

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// The height serves as both the rectangle height and the overhang added past a cut side.
		int round = button.getHeight();
		int rectx = 0;
		int rectw = button.getWidth();
		
		// Must be set on the button before painting; first cuts the right end, last the left,
		// middle both, and any other value keeps both ends rounded.
		String segPosition = (String) button.getClientProperty("JButton.segmentPosition");
		boolean cutAtEnd = segPosition.equals("first") 
				|| segPosition.equals("middle");
		boolean cutAtStart = segPosition.equals("last")
				|| segPosition.equals("middle");
		
		// Stretching the shape one height beyond a cut side pushes that rounded corner outside the
		// component, so the edge there is drawn square. For a middle segment 40 wide and 18 high
		// the shape spans -18 to 58.
		if (cutAtStart) {
			rectx -= round;
			rectw += round;
		};
		if (cutAtEnd) {
			rectw += round;
		};
		Area roundRect = new Area(new RoundRectangle2D.Float(rectx, 0, rectw, round, 7, 7));
		if (cutAtStart) {
			Area clipRectLeft = new Area(new Rectangle2D.Float(-round, 0, round,round));
			roundRect.subtract(clipRectLeft);
		}
		if (cutAtEnd) {
			Area clipRectRight = new Area(new Rectangle2D.Float(rectw, 0, round,round));
			roundRect.subtract(clipRectRight);
		}
		
		// Armed or selected takes the darkest gray before rollover is checked, so a hovered
		// selected segment stays dark.
		if (button.getModel().isArmed() || button.getModel().isSelected()) {
			g.setColor(PRESSED_COLOR);
		} else if (button.getModel().isRollover()) {
			g.setColor(ROLLOVER_COLOR);
		} else {
			g.setColor(NORMAL_COLOR);
		}
		g2.fill(roundRect);
		
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, button.isEnabled() ? 1.0f : 0.5f));
		Icon icon = button.getIcon();
		// Only RetinaIcon instances are drawn, centered both ways, at half opacity when disabled.
		if (icon instanceof RetinaIcon) {
			RetinaIcon retinaIcon = (RetinaIcon) icon;
			int x = (component.getWidth()-icon.getIconWidth())/2;
			int y = (component.getHeight()-icon.getIconHeight())/2 ;
			Image img = retinaIcon.getImageIcon().getImage();
			if (button.getModel().isPressed() || button.isSelected() || button.getModel().isRollover()) {
				BufferedImage negative = ColorUtils.createNegative(img);
				g.drawImage(negative, x, y, retinaIcon.getIconWidth(), retinaIcon.getIconHeight(), null);
			} else {
				retinaIcon.paint(g, x, y);
			}
		}
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

		
	}

	
	@Override
	public Dimension getPreferredSize(JComponent component) {
		AbstractButton button = (AbstractButton) component;
		// Requires an icon; a 16 pixel icon gives width 30.
		int width = button.getIcon().getIconWidth() + 14;
		return new Dimension(width,fixedHeight);
	}

	
	@Override
	public Dimension getMinimumSize(JComponent component) {
		return getPreferredSize(component);
	}

	/**
	 * Maximum equals preferred, so layouts cannot stretch the segment.
	 */
	@Override
	public Dimension getMaximumSize(JComponent component) {
		return getPreferredSize(component);
	}



}
