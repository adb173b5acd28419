/*
 * Menu row for the search popup that paints its own fixed-width layout over the standard
 * rendering. The column widths fix the row at 350 pixels wide. The left column holds a small
 * label, either the best-match heading or the class label; the icon starts the second column, the
 * matcher's search text follows, and an optional count is right-aligned. A row built from a plain
 * String has no action and only draws its text, which SearchField uses for its hint row.
 */
package com.selrenix.rest.gui.search;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.search.SearchMatcher;

import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class SearchItemMenuItem extends JMenuItem {

    /**
     * getPreferredSize sums these to 100+20+200+30 = 350; painting uses index 0 as the icon x and
     * indexes 0 and 1 together (120) as where the text column starts.
     */
    public static final int[] columnWidths = new int[]{
            100,
            20,
            200,
            30
    };
    public static final Color gridColor = new Color(180, 180, 180);
    /**
     * Labels and counts use a 10-point font derived from the default menu item font, while the row
     * text uses 11 points.
     */
    public static final Font labelFont = new JMenuItem().getFont().deriveFont(10f);
    public static final Insets labelInsets = new Insets(2, 2, 2, 2);

    private SearchableItemAction item;
    private boolean showClassName = false;
    private boolean showBestMatch = false;

    public SearchItemMenuItem(SearchableItemAction searchableItemAction) {
        super(searchableItemAction);

        this.item = searchableItemAction;

        setFont(getFont().deriveFont(11f));
    }

    public SearchItemMenuItem(String text) {
        super(text);

        setFont(getFont().deriveFont(11f));
    }

    @Override
    public Dimension getPreferredSize() {
        // Width is the fixed column total and height is what the standard menu item wants;
        // SearchField subtracts this height from its budget, and minimum and maximum return the
        // same size so layouts cannot stretch the row.
        int width = 0;
        for (Integer i : columnWidths) {
            width += i;
        }

        return new Dimension(width, super.getPreferredSize().height);
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public boolean isShowClassName() {
        return showClassName;
    }

    public void setShowClassName(boolean showClassName) {
        this.showClassName = showClassName;

        repaint();
    }

    public boolean isBestMatch() {
        return showBestMatch;
    }

    public void setBestMatch(boolean showBestMatchesString) {
        this.showBestMatch = showBestMatchesString;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Background
        if (isArmed()) {
            Object painter = UIManager.get("MenuItem.selectedBackgroundPainter");
            if (painter != null && painter instanceof Border) {
                Border borderPainter = (Border) painter;
                borderPainter.paintBorder(this, g, 0, 0, getWidth(), getHeight());
            } else {
                g.setColor(UIManager.getColor("MenuItem.selectionBackground"));
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        } else {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        // Foreground
        Font oldFont = getFont();
        if (item != null) {
            // The best-match heading takes the place of the class label, so that row never shows
            // its class name.
            if (showBestMatch) {
                g.setFont(labelFont);
                g.setColor(isArmed() ? UIManager.getColor("MenuItem.selectionForeground") : UIManager.getColor("MenuItem.disabledForeground"));
                // The baseline centres the text vertically: with height 22, font height 13 and
                // ascent 10 it is (22-13)/2+10 = 14.
                g.drawString(Messages.get("BesteErgebnisse"), labelInsets.left, (getHeight() - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent());
            } else {
                if (showClassName) {
                    g.setFont(labelFont);
                    g.setColor(isArmed() ? UIManager.getColor("MenuItem.selectionForeground") : UIManager.getColor("MenuItem.disabledForeground"));

                    g.drawString(item.getClassLabel(), labelInsets.left, (getHeight() - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent());
                }
            }

            if (item.isShowCount()) {
                g.setFont(labelFont);

                g.setColor(isArmed() ? UIManager.getColor("MenuItem.selectionForeground") : UIManager.getColor("MenuItem.disabledForeground"));
                String countText = "" + item.getCount();
                // Right-aligned against the right inset: x = width - 2 - text width.
                g.drawString(countText, getWidth() - labelInsets.right - g.getFontMetrics().stringWidth(countText), (getHeight() - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent());
            }

            if (item.getIcon() != null) {
                item.getIcon().paintIcon(this, g, columnWidths[0], (getHeight() - item.getIcon().getIconHeight()) / 2);
            }
        }
        // The main text colour follows the armed state, and the font goes back to the 11-point row
        // font after the smaller label font.
        g.setColor(isArmed() ? UIManager.getColor("MenuItem.selectionForeground") : UIManager.getColor("MenuItem.foreground"));
        g.setFont(oldFont);

        String txt;
        if (item != null) {
            SearchMatcher matcher = item.getItem();
            // The shown text comes from the matcher applied to the item's document, not from the
            // menu item's own text. It is drawn as one plain line, so HTML tags become spaces.
            txt = matcher.getSearchText(item.getDocument()).replaceAll("<[^>]*>", " ").trim();
        } else {
            txt = getText();
        }
        // The text starts at 100 + 20 + 2 = 122 pixels, right after the icon column.
        g.drawString(txt, columnWidths[0] + columnWidths[1] + labelInsets.left, (getHeight() - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent());

        // Colour and font are reset before returning so later painting does not inherit the label
        // settings.
        g.setColor(getForeground());
        g.setFont(oldFont);

    }
}
