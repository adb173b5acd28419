/*
 * JPanel laid out by its own GridBagLayout, with helpers that each place one component. Every add
 * method builds fresh GridBagConstraints for a given column and row and presets fill, weights and
 * anchor for one kind of cell. It applies the panel margins where they are set, registers the
 * constraints, then adds the component. Only addComponent and addComponentAnchored span more than
 * one cell, and only those two and addSpacer give a row vertical weight.
 */
package com.selrenix.rest.gui.layout;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class GridBagPanel extends JPanel {

    
    /**
     * Kept as a field so the helpers call setConstraints on the same layout instance the
     * constructors install.
     */
    protected GridBagLayout layout = new GridBagLayout();
    /**
     * Insets used for every cell except those added by addHorizontalInsets and
     * addComponentAnchored; null, as left by the no-argument constructor, keeps the default zero
     * insets.
     */
    protected Insets margins;


    public GridBagPanel() {
        super();
        this.setLayout(layout);
    }
    
    public GridBagPanel(Insets margins) {
        super();
        this.setLayout(layout);
        this.margins = margins;
    }
  
    
    /**
     * Zero horizontal weight adds no claim on extra width. Fill NONE keeps the component at its
     * preferred size in the top-left of its cell.
     */
    public void addLabel(Component c, int locationX, int locationY) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = locationX;
        gbc.gridy = locationY;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;

        if( margins != null ) {
            gbc.insets = margins;
        }

        layout.setConstraints(c, gbc);
        add(c);
    }
    
    /**
     * Weight 1 lets the column take extra width, but fill NONE keeps the component at its
     * preferred size, at the cell's top-right corner.
     */
    public void addStretched(Component c, int locationX, int locationY) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = locationX;
        gbc.gridy = locationY;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHEAST;

        if( margins != null ) {
            gbc.insets = margins;
        }

        layout.setConstraints(c, gbc);
        add(c);
    }
    
    /**
     * Like addStretched, but aligned to the row's baseline at the leading edge, with the component
     * placed above the baseline.
     */
    public void addTrailing(Component c, int locationX, int locationY) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = locationX;
        gbc.gridy = locationY;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.ABOVE_BASELINE_LEADING;
    
        if( margins != null ) {
            gbc.insets = margins;
        }
        
        layout.setConstraints(c, gbc);
        add(c);
    }

    /**
     * The caller's weight sets the column's share of extra width; for example, columns added with
     * weights 1 and 3 split leftover width about 1:3.
     */
    public void addWeighted(Component c, int locationX, int locationY, int weightx) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = locationX;
        gbc.gridy = locationY;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = weightx;
        gbc.weighty = 0;
        
        gbc.anchor = GridBagConstraints.NORTHWEST;
        
        if( margins != null ) {
            gbc.insets = margins;
        }
        
        layout.setConstraints(c, gbc);
        add(c);
    }

    /**
     * Fill BOTH stretches the component over its whole cell, and weight 1 widens the column. With
     * weighty 0 the height grows only when other cells make the row taller.
     */
    public void addHorizontal(Component c, int locationX, int locationY) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = locationX;
        gbc.gridy = locationY;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        
        gbc.anchor = GridBagConstraints.BASELINE_LEADING;
        
        if( margins != null ) {
            gbc.insets = margins;
        }
        
        layout.setConstraints(c, gbc);
        add(c);
    }
    
    /**
     * Same cell as addHorizontal, but the caller's insets replace the panel margins for this
     * component alone.
     */
    public void addHorizontalInsets(Component c, int locationX, int locationY, Insets ins) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = locationX;
        gbc.gridy = locationY;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        
        gbc.anchor = GridBagConstraints.BASELINE_LEADING;
        gbc.insets = ins;
        
        layout.setConstraints(c, gbc);
        add(c);
    }

    /**
     * Differs from addHorizontal only in its NORTHWEST anchor instead of a baseline one.
     */
    public void addHorizontalFill(Component c, int locationX, int locationY) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = locationX;
        gbc.gridy = locationY;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        
        gbc.anchor = GridBagConstraints.NORTHWEST;
        
        if( margins != null ) {
            gbc.insets = margins;
        }
        
        layout.setConstraints(c, gbc);
        add(c);
    }

    /**
     * Fill BOTH with the caller's horizontal weight and a WEST anchor; the filled counterpart of
     * addWeighted.
     */
    public void addHorizontalWeighted(Component c, int locationX, int locationY, int weightx) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = locationX;
        gbc.gridy = locationY;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = weightx;
        gbc.weighty = 0;
        
        gbc.anchor = GridBagConstraints.WEST;
        
        if( margins != null ) {
            gbc.insets = margins;
        }
        
        layout.setConstraints(c, gbc);
        add(c);
    }

    /**
     * Places an empty label in column 0 with weighty 10. When no other cell has vertical weight,
     * all extra height goes to this row, so the rows above it stay packed at the top. The label is
     * returned to the caller.
     */
    public JLabel addSpacer(int locationY) {
        GridBagConstraints gbc = new GridBagConstraints();
        JLabel c = new JLabel("");
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = locationY;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 10;
        
        gbc.anchor = GridBagConstraints.WEST;
        
        if( margins != null ) {
            gbc.insets = margins;
        }

        layout.setConstraints(c, gbc);
        add(c);
        return c;
    }

    /**
     * Gives full control of span, weights and fill, but the anchor is still NORTHWEST and the
     * panel margins still apply.
     */
    public void addComponent(Component c, int locationX, int locationY, int width, int height, double weightx, double weighty, int fill) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = fill;
        gbc.gridx = locationX;
        gbc.gridy = locationY;
        gbc.gridwidth = width;
        gbc.gridheight = height;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
		
        gbc.anchor = GridBagConstraints.NORTHWEST;
		
        if( margins != null ) {
            gbc.insets = margins;
        }

        layout.setConstraints(c, gbc);
        add(c);
    }

    /**
     * Every constraint, including anchor and insets, comes from the caller, and the panel margins
     * are ignored.
     */
    public void addComponentAnchored(Component c, int locationX, int locationY, int width, int height, double weightx, double weighty, int fill, int anchor, Insets insets) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = fill;
        gbc.gridx = locationX;
        gbc.gridy = locationY;
        gbc.gridwidth = width;
        gbc.gridheight = height;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.anchor = anchor;	
        gbc.insets = insets;
        layout.setConstraints(c, gbc);
        add(c);
    }
}
