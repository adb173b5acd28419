/*
 * A badge that can be enabled, carries optional text, and paints itself into a given rectangle. It
 * is shown only when enabled and either forced visible or holding non-empty text. Changing the
 * text notifies the registered change listeners, while painting draws an icon or a bold "!"
 * centred in the bounds.
 */
package com.selrenix.rest.gui;

import com.selrenix.tools.graphics.colors.ColorPalette;
import com.selrenix.tools.graphics.icons.ScalableIcon;
import com.selrenix.GUITools.icons.TextIcon;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.event.ChangeListener;

public abstract class AbstractBadge {
    protected boolean enabled = true;
    private List<ChangeListener> listeners = new LinkedList<ChangeListener>();
    protected ScalableIcon icon = new ScalableIcon();
    protected TextIcon mark = new TextIcon(12, new JLabel().getFont(), "!", Color.red);
    protected String text;
    protected boolean alwaysShow = false;

    public void setText(String text) {
        this.text = text;
        // Listeners receive a null event, so they cannot read a source from it.
        for (ChangeListener listener : listeners) listener.stateChanged(null);
    }

    public abstract boolean hasIcon();

    public abstract String getLabel();

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public boolean isVisible() {
        // For example, enabled with "" text and alwaysShow false gives hidden, while alwaysShow
        // true shows it even with null text.
        return enabled && (alwaysShow || text != null && !text.isEmpty());
    }

    public void setAlwaysShow(boolean show) {
        alwaysShow = show;
    }

    public boolean isTextEmpty() {
        return text == null || text.isEmpty();
    }

    public boolean addChangeListener(ChangeListener listener) {
        return listeners.add(listener);
    }

    public boolean removeChangeListener(ChangeListener listener) {
        return listeners.remove(listener);
    }

    // Draws the icon, or a "!" mark when there is none, centred in the given bounds.
    public void paint(java.awt.Graphics2D g, int x, int y, int w, int h) {
        // Returning here leaves the caller's Graphics untouched for hidden badges.
        if (!isVisible()) return;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (hasIcon()) {
            g.setColor(ColorPalette.getShade(400).getPrimaryColor());
            // The icon is two thirds of the width (w=30 gives 20), then centred using its reported
            // size.
            icon.setIconSize((int) (w / 1.5f));
            icon.paintIcon(null, g, x + (w - icon.getIconWidth()) / 2, y + (h - icon.getIconHeight()) / 2);
        } else {
            g.setColor(ColorPalette.getShade(500).getAccentColor());
            g.setFont(g.getFont().deriveFont(java.awt.Font.BOLD, w / 1.5f));
            FontMetrics f = g.getFontMetrics();
            String markText = "!";
            // The baseline is the top of the vertically centred text box plus the ascent: h=30,
            // height 24, ascent 18 gives y+3+18.
            g.drawString(markText, x + (w - f.stringWidth(markText)) / 2, y + (h - f.getHeight()) / 2 + f.getAscent());
        }
    }

}
