/*
 * A separator that paints a thin light-grey line through the middle of its bounds, horizontal or
 * vertical by orientation.
 */
package com.selrenix.rest.gui.contact;

import com.selrenix.tools.gui.ColorPalette;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import javax.swing.JSeparator;

public class SeparatorLine extends JSeparator {

    public SeparatorLine() {

    }

    public SeparatorLine(int orientation) {
        super(orientation);
    }

    @Override
    protected void paintComponent(Graphics g) {

        Graphics2D g2 = (Graphics2D) g;

        g2.setColor(ColorPalette.gray(220));

        g2.setStroke(new BasicStroke(0.5f));

        Line2D.Float line;

        // the line is built through the centre, then drawn
        if (getOrientation() == JSeparator.HORIZONTAL) {
            // Float coordinates keep the exact centre; with height 5 the line runs at y 2.5 rather
            // than the integer 2.
            line = new Line2D.Float(0, getHeight()/2.f, getWidth(), getHeight()/2.f);
        } else {
            line = new Line2D.Float(getWidth()/2.f, 0, getWidth()/2.f, getHeight());

        }

        g2.draw(line);
    }
}
