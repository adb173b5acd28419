/*
 * Paints a flat toolbar-style button: no background at rest, a rounded gray fill when pressed,
 * hovered or selected, then an optional icon and the label text to its right. A filled state
 * inverts the content, so the icon is drawn as its negative and the text white. Sizes come from
 * the insets, icon, gap and text width, with the height fixed by fixedHeight.
 */
package com.selrenix.rest.gui;

import com.selrenix.tools.ColorUtils;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.gui.ColorPalette;
import com.selrenix.tools.gui.icons.RetinaIcon;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;

public class SafariBookmarkButtonUI extends BasicButtonUI {
	
	/**
	 * Only changes the fill for the selected state; RED uses a dark red instead of SELECTED_COLOR.
	 */
	public enum Style {
		DEFAULT,
		RED
	};
	
	public static final int DEFAULT_HEIGHT = 18;
	
	/**
	 * Height reported by every size query, regardless of font or icon.
	 */
	public int fixedHeight = DEFAULT_HEIGHT;
	
	public static final Color ROLLOVER_COLOR = new Color(162,162,162);
	public static final Color SELECTED_COLOR = new Color(128,128,128);
	public static final Color PRESSED_COLOR = new Color(103,103,103);
	
	private Style style = Style.DEFAULT;

	public void setStyle(Style newStyle) {
		this.style = newStyle;
	}

	public Style getStyle() {
		return style;
	}

	public void setFixedHeight(int newHeight) {
		this.fixedHeight = newHeight;
	}

	@Override
	public void installUI(JComponent component) {
		super.installUI(component);
		AbstractButton button = (AbstractButton) component;
		button.setBorder(new EmptyBorder(2,6,2,6));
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
		
		boolean isinverted = false;
		// Armed wins over rollover and rollover over selected, so hovering a selected button shows
		// the rollover gray.
		if (button.getModel().isArmed()) {
			g.setColor(PRESSED_COLOR);
			isinverted = true;
		} else if (button.getModel().isRollover()) {
			g.setColor(ROLLOVER_COLOR);
			isinverted = true;
		} else if (button.getModel().isSelected()) {
			switch (style) {
			case DEFAULT:
				g.setColor(SELECTED_COLOR);
				break;
			case RED:
				g.setColor(new Color(180, 0, 0));
				break;
			}
			isinverted = true;
		} 
		if (isinverted) {
			g.fillRoundRect(1, 0, component.getWidth()-2, component.getHeight(), 7, 7);
		}
		
		boolean textPainted = button.getText()!=null && !button.getText().isEmpty();
		boolean iconPainted = button.getIcon() != null;
		
		if (iconPainted) {
			// Disabled buttons draw the icon at half opacity; the composite is reset to opaque
			// afterwards.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, button.isEnabled() ? 1.0f : 0.5f));
			Icon icon = button.getIcon();
			// Only RetinaIcon instances are drawn; other icon types are skipped, though their
			// width still shifts the text.
			if (icon instanceof RetinaIcon) {
				RetinaIcon retinaIcon = (RetinaIcon) icon;
				int x = component.getInsets().left;
				// Centers the icon vertically: with height 18 and a 16 pixel icon, y is 1.
				int y = (component.getHeight()-icon.getIconHeight())/2 ;
				Image img = retinaIcon.getImageIcon().getImage();
				if (isinverted) {
					BufferedImage negative = ColorUtils.createNegative(img);
					g.drawImage(negative, x, y, retinaIcon.getIconWidth(), retinaIcon.getIconHeight(), null);
				} else {
					retinaIcon.paint(g, x, y);
				}
			}
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		}
		
		if (textPainted) {
			String text = button.getText();
			if (!text.isEmpty()) {
				FontMetrics fm = g.getFontMetrics();
				int fontwidth = fm.stringWidth(text);

				int xPos = getContentLeft(button);
				// Baseline that centers the text: height 18, font height 14 and descent 3 give 9 +
				// 7 - 3 = 13.
				int yPos = component.getHeight()/2 + fm.getHeight()/2 - fm.getDescent();
				
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

				if (isinverted) {
					g.setColor(Color.white);
				} else if (button.getModel().isEnabled()) {
					g.setColor(Color.black);
				} else {
					g.setColor(ColorPalette.gray(100));
				}
				g.drawString(text, xPos, yPos);
			}
		}
		
	}

	
	@Override
	public Dimension getPreferredSize(JComponent component) {
		AbstractButton button = (AbstractButton) component;
		boolean textPainted = button.getText()!=null && !button.getText().isEmpty();
		
		FontMetrics fm = FontUtils.getFontMetrics(component.getFont()); 
		
		// Width is left inset, icon and gap, text width and right inset: 6 + 16 + 4 + 50 + 6 = 82
		// for a 16 pixel icon, gap 4 and 50 pixel text.
		int width = getContentLeft(button);
		if (textPainted) {
			width += fm.stringWidth(button.getText());
		}
		width += component.getInsets().right;
		return new Dimension(width,fixedHeight);
	}

	/**
	 * Returns the x where text starts: the left inset, plus icon width and icon-text gap when an
	 * icon is set.
	 */
	private int getContentLeft(AbstractButton button) {
		boolean iconPainted = button.getIcon() != null;
		
		int left = button.getInsets().left; 
		if (iconPainted) {
			left += button.getIcon().getIconWidth() + button.getIconTextGap();
		}
		return left;
	}
	
	@Override
	public Dimension getMinimumSize(JComponent component) {
		return getPreferredSize(component);
	}

	@Override
	public Dimension getMaximumSize(JComponent component) {
		return new Dimension(Integer.MAX_VALUE, fixedHeight);
	}



}
