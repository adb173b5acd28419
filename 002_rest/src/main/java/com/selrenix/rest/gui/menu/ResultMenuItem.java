/*
 * Draws a menu entry for a DocumentItem, or plain text, in fixed-width columns instead of the
 * standard menu item layout. The size methods give a constant width from WIDTHS. paintComponent
 * fills the background, then writes small grey labels, the selected index and the icon. It then
 * draws the main text after the first two columns. setRated repaints at once.
 */
package com.selrenix.rest.gui.menu;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.border.Border;

import com.selrenix.rest.i18n.Messages;

/**
 * Menu item that paints a document entry in fixed-width columns.
 */
public class ResultMenuItem extends JMenuItem {
	/** the widths of menuContent */
	public static final int[] WIDTHS = new int[] { 100, 20, 200, 30 };
	public static final Color COLOR = new Color(180, 180, 180);
	public static final Font SMALL_FONT = new JMenuItem().getFont().deriveFont(10f);
	public static final Insets MARGIN = new Insets(2, 2, 2, 2);
	/**
	 * Stays null when the String constructor is used, so painting then draws only the background
	 * and getText().
	 */
	private DocumentItem documentItem;
	private boolean rated = false;
	private boolean best = false;

	public ResultMenuItem(DocumentItem documentItem) {
		super(documentItem);
		this.documentItem = documentItem;
		setFont(getFont().deriveFont(11f));
	}

	public ResultMenuItem(String string) {
		super(string);
		setFont(getFont().deriveFont(11f));
	}

	@Override
	public Dimension getPreferredSize() {
		// Adds all the column widths: 100 + 20 + 200 + 30 gives a width of 350. The height still
		// comes from the normal menu item size.
		int width = 0;
		for (int columnWidth : WIDTHS)
			width += Integer.valueOf(columnWidth);
		return new Dimension(width, super.getPreferredSize().height);
	}

	/**
	 * Minimum and maximum both return the preferred size, so a layout can neither shrink nor
	 * stretch the columns.
	 */
	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	/**
	 * @return Returns the rated.
	 */
	public boolean isRated() {
		return rated;
	}

	/**
	 * @param rated
	 *            The rated to set.
	 */
	public void setRated(boolean rated) {
		// The repaint makes the rated label appear or disappear right away.
		this.rated = rated;
		repaint();
	}

	/**
	 * @return Returns the best.
	 */
	public boolean isBest() {
		return best;
	}

	/**
	 * @param best
	 *            The best to set.
	 */
	public void setBest(boolean best) {
		this.best = best;
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (isArmed()) {
			// A look and feel may supply a Border to paint the highlight. If it does not, the item
			// is filled with the plain selection colour.
			Object uiDefaultSelectedBackgroundPainter = UIManager.get("MenuItem.selectedBackgroundPainter");
			if (uiDefaultSelectedBackgroundPainter != null && uiDefaultSelectedBackgroundPainter instanceof Border)
				((Border) uiDefaultSelectedBackgroundPainter).paintBorder(this, graphics, 0, 0, getWidth(), getHeight());
			else {
				graphics.setColor(UIManager.getColor("MenuItem.selectionBackground"));
				graphics.fillRect(0, 0, getWidth(), getHeight());
			}
		} else {
			graphics.setColor(getBackground());
			graphics.fillRect(0, 0, getWidth(), getHeight());
		}
		// Kept so the normal font can be put back after the small-font labels.
		Font defaultFont = getFont();
		if (documentItem != null) {
			// The best header takes precedence over the rated label, so at most one of them is
			// drawn at the left margin.
			if (best) {
				graphics.setFont(ResultMenuItem.SMALL_FONT);
				graphics.setColor(isArmed() ? UIManager.getColor("MenuItem.selectionForeground") : UIManager.getColor("MenuItem.disabledForeground"));
				// The text is centred vertically: for a height of 20, font height 12 and ascent
				// 10, the baseline is (20 - 12) / 2 + 10 = 14.
				graphics.drawString(Messages.translate("BesteErgebnisse"), MARGIN.left, (getHeight() - graphics.getFontMetrics().getHeight()) / 2 + graphics.getFontMetrics().getAscent());
			} else if (rated) {
				graphics.setFont(ResultMenuItem.SMALL_FONT);
				graphics.setColor(isArmed() ? UIManager.getColor("MenuItem.selectionForeground") : UIManager.getColor("MenuItem.disabledForeground"));
				graphics.drawString(documentItem.getLabel(), MARGIN.left, (getHeight() - graphics.getFontMetrics().getHeight()) / 2 + graphics.getFontMetrics().getAscent());
			}
			if (documentItem.isSelected()) {
				graphics.setFont(ResultMenuItem.SMALL_FONT);
				graphics.setColor(isArmed() ? UIManager.getColor("MenuItem.selectionForeground") : UIManager.getColor("MenuItem.disabledForeground"));
				String string = "" + documentItem.getIndex();
				// right-aligned inside the right margin
				graphics.drawString(string, getWidth() - MARGIN.right - graphics.getFontMetrics().stringWidth(string), (getHeight() - graphics.getFontMetrics().getHeight()) / 2 + graphics.getFontMetrics().getAscent());
			}
			// The icon sits at x = 100, the start of the second column, centred vertically.
			if (documentItem.getIcon() != null)
				documentItem.getIcon().paintIcon(this, graphics, WIDTHS[0], (getHeight() - documentItem.getIcon().getIconHeight()) / 2);
		}

		graphics.setColor(isArmed() ? UIManager.getColor("MenuItem.selectionForeground") : UIManager.getColor("MenuItem.foreground"));
		graphics.setFont(defaultFont);
		String text;
		if (documentItem != null)
			text = documentItem.getEntity().getSearchText(documentItem.getDocument());
		else
			text = getText();
		// The main text starts at 100 + 20 + 2 = 122, past the label and icon columns plus the
		// left margin.
		graphics.drawString(text, WIDTHS[0] + WIDTHS[1] + MARGIN.left, (getHeight() - graphics.getFontMetrics().getHeight()) / 2 + graphics.getFontMetrics().getAscent());
		// Puts the component's own colour and font back on the Graphics.
		graphics.setColor(getForeground());
		graphics.setFont(defaultFont);
	}
}
