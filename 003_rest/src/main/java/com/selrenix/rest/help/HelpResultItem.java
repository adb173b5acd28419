/*
 * Renders one search hit as a clickable row, laid out on a grid: the linked page's name, its hit
 * count and up to three keyword snippets. A mouse press hands the row to its owning HelpView
 * through selectItem, which sets the selected flag and repaints. paintComponent then reads that
 * flag to draw either a gradient background or a top separator line, and to swap the label
 * colours.
 */
package com.selrenix.rest.help;

import com.selrenix.GUITools.components.ComponentFactory;
import com.selrenix.rest.gui.layout.GridBagPanel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class HelpResultItem extends GridBagPanel {

    JLabel title;
    JLabel hitCount;
    ArrayList<JLabel> snippetLabels = new ArrayList<JLabel>();
    static Color textColor = new Color(120, 120, 120);
    protected HelpView owner;
    /**
     * paintComponent compares label colours against this static instance by reference (!= and ==)
     * to tell whether the labels already show the selected colours, so it must stay this one
     * shared object.
     */
    static Color selectedTextColor = new Color(0, 0, 0, 200);
    static Color selectedColorStart = new Color(200, 212, 209);
    static Color selectedColorEnd = new Color(204, 216, 213);
    /**
     * Set only by HelpView.selectItem, and read by paintComponent and by HelpView's next and
     * previous navigation.
     */
    boolean selected = false;
    SearchMatch match;

    public HelpResultItem(SearchMatch match, HelpView owner) {
        super(new Insets(1, 5, 1, 5));

        setOpaque(false);

        this.match = match;
        this.owner = owner;

        setBorder(new EmptyBorder(5, 5, 5, 10));

        title = ComponentFactory.createLabel(match.link.name, ComponentFactory.titleFont);
        title.setForeground(textColor);
        hitCount = ComponentFactory.createLabel(match.matches + " Treffer", ComponentFactory.countFont);
        hitCount.setForeground(textColor);
        int countLabels = 0;
        for (String mats : match.matchStrings) {
            // The check runs before each label is made, so at most three snippets appear; five
            // match strings give labels for the first three only.
            if (countLabels > 2) {
                break;
            }
            JLabel ls = ComponentFactory.createLabel(mats, ComponentFactory.snippetFont);
            snippetLabels.add(ls);
            ls.setForeground(Color.black);
            countLabels++;
        }
        addComponentAnchored(title, 0, 1, 1, 1, 1d, 0d, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(2, 5, 5, 5));
        addComponentAnchored(hitCount, 1, 1, 1, 1, 0d, 0d, 0, GridBagConstraints.EAST, new Insets(2, 5, 5, 5));
        // Snippet rows start at row 3, below the title row, and span both columns so they also run
        // under the hit count.
        int count = 3;
        for (JLabel l : snippetLabels) {
            addComponentAnchored(l, 0, count, 2, 1, 0d, 0d, 0, GridBagConstraints.WEST, margins);
            count++;
        }

        addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent me) {
                HelpResultItem.this.owner.selectItem(HelpResultItem.this);
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (selected) {
            GradientPaint gp =
                    new GradientPaint(new Point(0, 0), selectedColorStart, new Point(getWidth(), 0), selectedColorEnd);
            ((Graphics2D) g).setPaint(gp);
            g.fillRect(0, 0, getWidth(), getHeight());
            // Colours are set only when they differ, so painting does not call setForeground on
            // all labels at every repaint.
            if (title.getForeground() != selectedTextColor) {
                title.setForeground(selectedTextColor);
                hitCount.setForeground(selectedTextColor);
                for (JLabel l : snippetLabels) {
                    l.setForeground(selectedTextColor);
                }
            }
        } else {
            g.setColor(new Color(209, 210, 211));
            g.drawLine(0, 0, getWidth(), 0);
            // Snippets start black, but this reset gives them textColor as well, so once a row has
            // been selected and then left, its snippets stay grey.
            if (title.getForeground() == selectedTextColor) {
                title.setForeground(textColor);
                hitCount.setForeground(textColor);
                for (JLabel l : snippetLabels) {
                    l.setForeground(textColor);
                }
            }
        }
        super.paintComponent(g);
    }
}
