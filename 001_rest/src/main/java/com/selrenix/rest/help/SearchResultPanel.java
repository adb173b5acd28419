/*
 * Renders one search hit as a row showing its name, a count followed by "Treffer" and up to three
 * keyword labels, placed in a grid with the inherited anchored-add helper. A mouse press passes
 * the panel to the results panel's select method. On every repaint, paintComponent reads the
 * selected flag and draws either a horizontal gradient with dark text or a thin top separator with
 * grey text.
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

public class SearchResultPanel extends GridBagPanel {
    JLabel titleLabel;
    JLabel countLabel;
    ArrayList<JLabel> detailLabels = new ArrayList<JLabel>();
    static Color MUTED_COLOR = new Color(120, 120, 120);
    protected ResultsPanel clickHandler;
    static Color ACTIVE_COLOR = new Color(0, 0, 0, 200);
    static Color GRADIENT_START = new Color(200, 212, 209);
    static Color GRADIENT_END = new Color(204, 216, 213);

    /**
     * Read by paintComponent, but nothing in this class repaints when the flag changes, so whoever
     * sets it must trigger a repaint for the change to show.
     */
    boolean selected = false;
    SearchResult model;

    public SearchResultPanel(SearchResult model, ResultsPanel clickHandler) {
        super(new Insets(1, 5, 1, 5));
        setOpaque(false);
        this.model = model;
        this.clickHandler = clickHandler;

        setBorder(new EmptyBorder(5, 5, 5, 10));
        titleLabel = ComponentFactory.createLabel(model.link.name, ComponentFactory.titleFont);
        titleLabel.setForeground(MUTED_COLOR);

        countLabel = ComponentFactory.createLabel(model.position + " Treffer", ComponentFactory.countFont);
        countLabel.setForeground(MUTED_COLOR);

        // show at most three terms
        int i = 0;
        for (String term : model.keywords1) {
            if (i > 2)
                break;
            JLabel label = ComponentFactory.createLabel(term, ComponentFactory.snippetFont);
            detailLabels.add(label);
            label.setForeground(Color.black);
            i++;
        }
        // Column 0 takes all the horizontal weight, so the title stretches and the count stays
        // pushed to the east edge of column 1.
        addComponentAnchored(titleLabel, 0, 1, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, new Insets(2, 5, 5, 5));
        addComponentAnchored(countLabel, 1, 1, 1, 1, 0, 0, GridBagConstraints.NONE,
                GridBagConstraints.EAST, new Insets(2, 5, 5, 5));

        // Keyword labels span both columns, one per row from row 3 downward.
        int row = 3;
        for (JLabel label : detailLabels) {
            addComponentAnchored(label, 0, row, 2, 1, 0, 0, GridBagConstraints.NONE,
                    GridBagConstraints.WEST, margins);
            row++;
        }

        this.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                SearchResultPanel.this.clickHandler.select(SearchResultPanel.this);
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (selected) {
            GradientPaint gradient = new GradientPaint(new Point(0, 0),
                    GRADIENT_START, new Point(getWidth(), 0), GRADIENT_END);
            ((Graphics2D) g).setPaint(gradient);
            g.fillRect(0, 0, getWidth(), getHeight());

            // The reference comparison works because ACTIVE_COLOR is the same instance assigned
            // below. The guard keeps setForeground, which can schedule another repaint, from
            // running on every paint.
            if (titleLabel.getForeground() != ACTIVE_COLOR) {
                titleLabel.setForeground(ACTIVE_COLOR);
                countLabel.setForeground(ACTIVE_COLOR);
                for (JLabel label : detailLabels) {
                    label.setForeground(ACTIVE_COLOR);
                }
            }
        } else {
            g.setColor(new Color(209, 210, 211));
            g.drawLine(0, 0, getWidth(), 0);

            if (titleLabel.getForeground() == ACTIVE_COLOR) {
                titleLabel.setForeground(MUTED_COLOR);
                countLabel.setForeground(MUTED_COLOR);
                for (JLabel label : detailLabels) {
                    label.setForeground(MUTED_COLOR);
                }
            }
        }
        // The panel is non-opaque, so this call does not clear the gradient or line drawn above,
        // and the labels paint on top of them.
        super.paintComponent(g);
    }
}
