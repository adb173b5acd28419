/*
 * Paints a button as a filled circle with its icon, or else its text, drawn on top, and reports a
 * fixed square size a little larger than the circle. Hover and press state come from the
 * HoverButton base class and choose the circle's grey shade: darkest when pressed, medium when
 * hovered, lightest otherwise. The circle's size is set by an adjustable diameter that both
 * painting and sizing read.
 */
package com.selrenix.rest.gui.toggle;

import com.selrenix.rest.gui.buttons.HoverButton;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.AbstractAction;

public class RoundToggleButton extends HoverButton {
    public final static int DEFAULT_DIAMETER = 25;
    /**
     * Width and height in pixels of the painted circle, which is always drawn from the top-left
     * corner.
     */
    private int diameter = DEFAULT_DIAMETER;

    public RoundToggleButton() {
        init();
    }

    public RoundToggleButton(String text) {
        super(text);
        init();
    }

    public RoundToggleButton(AbstractAction a) {
        super(a);
        init();
    }

    private void init() {
        setBorder(null);
        // Non-opaque so the corners outside the circle show whatever lies behind the button.
        setOpaque(false);
        setForeground(Color.white);
        setFont(getFont().deriveFont(Font.BOLD, 20));
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        int x = 0;
        int y = 0;

        g2.setStroke(new BasicStroke(1.0f));

        //draw border
        if (pressed)
            g.setColor(new Color(80, 80, 80));
        else
        if (hovered) {
            g2.setColor(new Color(100, 100, 100));
        } else
            g2.setColor(new Color(170, 170, 170));

        // Outline and fill use the same colour, so the filled disc is all that shows; the button's
        // foreground colour is only used for the text.
        g2.drawOval(x, y, diameter, diameter);
        g2.fillOval(x, y, diameter, diameter);

        g2.setColor(getForeground());

        //draw text
        g2.setFont(getFont());
        Insets insets = new Insets(2, 2, 2, 2);
        FontMetrics fm = g2.getFontMetrics();
        // The icon is centred on the whole component, while text is centred on the circle's
        // diameter.
        if (getIcon() != null)
            getIcon().paintIcon(this, g, (getWidth() - getIcon().getIconWidth()) / 2, (getHeight() - getIcon().getIconHeight()) / 2);
        else {
            String text = getText();
            int width = fm.stringWidth(text);
            // For example, with a diameter of 25 and text 11 pixels wide, x is round(14 / 2) = 7;
            // y centres the line height in the circle, and adding the ascent turns that top edge
            // into a baseline.
            g2.drawString(text, Math.round((diameter - width) / 2f), Math.round((diameter - fm.getHeight()) / 2f) + fm.getAscent());
        }
    }

    public void setDiameter(int diameter) {
        this.diameter = diameter;
    }

    public int getDiameter() {
        return diameter;
    }

    public Dimension getPreferredSize() {
        // Preferred, minimum and maximum sizes are all the diameter plus 4, so layouts never
        // stretch or squeeze the button; a diameter of 25 gives 29 by 29.
        int space = 4;
        return new Dimension(diameter + space, diameter + space);
    }

    public Dimension getMinimumSize() {
        int space = 4;
        return new Dimension(diameter + space, diameter + space);
    }

    public Dimension getMaximumSize() {
        int space = 4;
        return new Dimension(diameter + space, diameter + space);
    }
}
