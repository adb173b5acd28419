/*
 * Paints a fixed-size round grey badge for a contact, showing the company icon for companies or
 * the display name centred in white otherwise. setContact picks the mode and repaints;
 * paintComponent clips the icon or text to an ellipse so it stays inside the circle.
 */
package com.selrenix.rest.gui.contact;

import com.selrenix.rest.util.ContactUtils;
import com.selrenix.rest.icons.Icons;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.tools.gui.ColorPalette;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

import javax.swing.JComponent;

public class NamePanel extends JComponent {

    public static final int SIZE = 65;

    private boolean company = false;
    private String name = "";


    public NamePanel() {

        setOpaque(false);
        setFocusable(false);

    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(SIZE, SIZE);
    }

    @Override
    public Dimension getMinimumSize() {
        // Minimum and maximum match the preferred size, so layouts keep the badge at SIZE by SIZE.
        return getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public void setContact(Contact contact) {

        if (contact != null) {

            if (!contact.company) {
                name = ContactUtils.getDisplayName(contact);
            } else {
                name = "";
            }

            company = contact.company;

        } else {
            // A null contact clears both fields, so the badge paints as an empty circle.
            name = "";
            company = false;
        }

        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {

        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setColor(ColorPalette.gray(180));
        g2.fillOval(0, 0, getWidth(), getHeight());

        Area a = new Area(new Ellipse2D.Float(0.5f, 0.5f, getWidth()-1, getHeight()-1));
        Shape oldClip = g.getClip();
        g.setClip(a);

        if (company) {
            Icons.company.paintIcon(this, g, 0, 0);

        } else if (!name.isEmpty()) {
            g.setColor(Color.white);
            g.setFont(getFont());
            FontMetrics fm = g.getFontMetrics();

            // x centres the string width; y centres the font height and adds the ascent to reach
            // the baseline, e.g. height 65, font height 15, ascent 12 gives 25 + 12 = 37.
            g.drawString(name,
                    (getWidth() - fm.stringWidth(name))/2,
                    (getHeight() - fm.getHeight())/2 + fm.getAscent()
            );

        }
        g.setClip(oldClip);
    }
}
