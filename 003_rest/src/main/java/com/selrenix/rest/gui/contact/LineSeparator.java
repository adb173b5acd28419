package com.selrenix.rest.gui.contact;

import com.selrenix.tools.gui.Colors;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import javax.swing.JSeparator;

public class LineSeparator extends JSeparator {
    public LineSeparator() {
        super();
    }

    public LineSeparator(int orientation) {
        super(orientation);
    }

    /**
     * Sets a light gray 0.5-pixel stroke and draws a middle line along the orientation. The
     * default separator painting is not called.
     */
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Colors.gray(220));

        g2.setStroke(new BasicStroke(0.5f));
        if (getOrientation() == JSeparator.HORIZONTAL) {
            Line2D.Float middleLine = new Line2D.Float(0, getHeight() / 2f, getWidth(), getHeight() / 2f);
            g2.draw(middleLine);
        } else {
            Line2D.Float middleLine = new Line2D.Float(getWidth() / 2f, 0, getWidth() / 2f, getHeight());
            g2.draw(middleLine);

        }
    }
}
