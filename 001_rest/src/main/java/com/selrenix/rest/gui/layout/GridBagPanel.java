/*
 * A JPanel that owns one GridBagLayout and places each child at a given grid cell. Every helper
 * builds a fresh GridBagConstraints, registers it with that layout and then adds the component.
 * The helpers differ in fill, horizontal weight, anchor and insets, and only the addCustom
 * overloads let a component span more than one cell. When the constructor is given insets, they
 * are applied by every helper that has no Insets parameter of its own. Weights decide how spare
 * width or height is shared out between columns and rows.
 */
package com.selrenix.rest.gui.layout;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class GridBagPanel extends JPanel {

	public GridBagPanel () {
            super();
            // The layout field is initialised at its declaration, which runs before this
            // constructor body, so setLayout receives the same instance the helpers later use.
            setLayout (layout);
	}


	public GridBagPanel (Insets in) {
            super();
            setLayout (layout);
            // If this stays null, the helpers leave the GridBagConstraints default insets, which
            // are all zero.
            this.defaultInsets = in;
	}


	/**
	 * The component keeps its preferred size and takes no spare width because weightx is 0. It
	 * sits in the top-left corner of its cell.
	 */
	public void addLabel (Component comp, int x, int y) {
            GridBagConstraints gc = new GridBagConstraints();

            gc.fill = GridBagConstraints.NONE;
            gc.gridx = x;
            gc.gridy = y;
            gc.gridwidth = 1;
            gc.gridheight = 1;

            gc.weightx = 0;
            gc.weighty = 0;

            gc.anchor = GridBagConstraints.NORTHWEST; 
            if (defaultInsets != null)
                    gc.insets = defaultInsets;

            // The layout keeps these constraints for comp, and add then makes comp a child that is
            // placed with them.
            layout.setConstraints (comp, gc);
            add (comp);
	}


	/**
	 * With weightx 1.0, this column shares spare width, but fill NONE keeps the component at its
	 * preferred size. It is therefore pushed to the top-right of the widened cell.
	 */
	public void addField (Component comp, int x, int y) {
            GridBagConstraints gc = new GridBagConstraints();

            gc.fill = GridBagConstraints.NONE;
            gc.gridx = x;
            gc.gridy = y;
            gc.gridwidth = 1;
            gc.gridheight = 1;

            gc.weightx = 1.0;
            gc.weighty = 0;

            gc.anchor = GridBagConstraints.NORTHEAST;
            if (defaultInsets != null)
                    gc.insets = defaultInsets;

            layout.setConstraints (comp, gc);
            add (comp);
	}


	public void addText (Component comp, int x, int y) {
            GridBagConstraints gc = new GridBagConstraints();

            gc.fill = GridBagConstraints.NONE;
            gc.gridx = x;
            gc.gridy = y;
            gc.gridwidth = 1;
            gc.gridheight = 1;

            gc.weightx = 1.0;
            gc.weighty = 0;

            // BASELINE_LEADING lines the component up on the row's text baseline, at the leading
            // edge for the panel's orientation.
            gc.anchor = GridBagConstraints.BASELINE_LEADING;
            if (defaultInsets != null)
                    gc.insets = defaultInsets;

            layout.setConstraints (comp, gc);
            add (comp);
	}


	/**
	 * The int weight becomes weightx. For example, columns weighted 1 and 3 receive roughly a
	 * quarter and three quarters of the spare width.
	 */
	public void addLabelWeighted (Component comp, int x, int y, int weight) {
            GridBagConstraints gc = new GridBagConstraints();

            gc.fill = GridBagConstraints.NONE;
            gc.gridx = x;
            gc.gridy = y;
            gc.gridwidth = 1;
            gc.gridheight = 1;

            gc.weightx = weight;
            gc.weighty = 0;

            gc.anchor = GridBagConstraints.NORTHWEST; 
            if (defaultInsets != null)
                    gc.insets = defaultInsets;

            layout.setConstraints (comp, gc);
            add (comp);
	}


	/**
	 * Fill BOTH stretches the component over its whole cell. Because weighty is 0, its height
	 * comes only from the tallest cell in the row.
	 */
	public void addFill (Component comp, int x, int y) {
            GridBagConstraints gc = new GridBagConstraints();

            gc.fill = GridBagConstraints.BOTH;
            gc.gridx = x;
            gc.gridy = y;
            gc.gridwidth = 1;
            gc.gridheight = 1;

            gc.weightx = 1.0;
            gc.weighty = 0;

            gc.anchor = GridBagConstraints.BASELINE_LEADING;

            if (defaultInsets != null)
                    gc.insets = defaultInsets;

            layout.setConstraints (comp, gc);
            add (comp);
	}


	/**
	 * The insets in are used for this component only, in place of defaultInsets.
	 */
	public void addFill (Component comp, int x, int y, Insets in) {
            GridBagConstraints gc = new GridBagConstraints();

            gc.fill = GridBagConstraints.BOTH;
            gc.gridx = x;
            gc.gridy = y;
            gc.gridwidth = 1;
            gc.gridheight = 1;

            gc.weightx = 1.0;
            gc.weighty = 0;

            gc.anchor = GridBagConstraints.BASELINE_LEADING;

            gc.insets = in;

            layout.setConstraints (comp, gc);
            add (comp);
	}

	public void addFillLabel (Component comp, int x, int y) {
            GridBagConstraints gc = new GridBagConstraints();

            gc.fill = GridBagConstraints.BOTH;
            gc.gridx = x;
            gc.gridy = y;
            gc.gridwidth = 1;
            gc.gridheight = 1;

            gc.weightx = 1.0;
            gc.weighty = 0;

            gc.anchor = GridBagConstraints.NORTHWEST;

            if (defaultInsets != null)
                    gc.insets = defaultInsets;

            layout.setConstraints (comp, gc);
            add (comp);
	}


	public void addWeightedFill (Component comp, int x, int y, int weight) {
            GridBagConstraints gc = new GridBagConstraints();

            gc.fill = GridBagConstraints.BOTH;
            gc.gridx = x;
            gc.gridy = y;
            gc.gridwidth = 1;
            gc.gridheight = 1;

            gc.weightx = weight;
            gc.weighty = 0;

            gc.anchor = GridBagConstraints.WEST;

            if (defaultInsets != null)
                    gc.insets = defaultInsets;

            layout.setConstraints (comp, gc);
            add (comp);
	}


	/**
	 * An empty label in column 0 with weighty 10 soaks up spare vertical space, so the rows above
	 * it stay packed at the top. The label is returned so the caller can keep or remove it.
	 */
	public JLabel addVerticalSpacer (int y) {
            GridBagConstraints gc = new GridBagConstraints();
            JLabel sp = new JLabel ("");

            gc.fill = GridBagConstraints.BOTH;
            gc.gridx = 0;
            gc.gridy = y;
            gc.gridwidth = 1;
            gc.gridheight = 1;

            gc.weightx = 0;
            gc.weighty = 10;

            gc.anchor = GridBagConstraints.WEST;

            if (defaultInsets != null)
                gc.insets = defaultInsets;

            layout.setConstraints (sp, gc);
            add (sp);

            return sp;
	}


	/**
	 * The component spans w columns and h rows from cell (x, y). The fill value should be one of
	 * the GridBagConstraints fill constants.
	 */
	public void addCustom (Component comp, int x, int y, int w, int h, double wx, double wy, int fill) {
            GridBagConstraints gc = new GridBagConstraints();

            gc.fill = fill;
            gc.gridx = x;
            gc.gridy = y;
            gc.gridwidth = w;
            gc.gridheight = h;

            gc.weightx = wx;
            gc.weighty = wy;

            gc.anchor = GridBagConstraints.NORTHWEST; 
            if (defaultInsets != null) 
                gc.insets = defaultInsets;

            layout.setConstraints (comp, gc);
            add (comp);
	}


	/**
	 * Every constraint is supplied by the caller, including anchor and insets, so defaultInsets is
	 * ignored here.
	 */
	public void addCustom (Component comp, int x, int y, int w, int h, double wx, double wy, int fill, int anchor, Insets in) {
            GridBagConstraints gc = new GridBagConstraints();

            gc.fill = fill;
            gc.gridx = x;
            gc.gridy = y;
            gc.gridwidth = w;
            gc.gridheight = h;

            gc.weightx = wx;
            gc.weighty = wy;

            gc.anchor = anchor;

            gc.insets = in;

            layout.setConstraints (comp, gc);
            add (comp);
	}

   /**
    * One layout instance is shared by all helpers. It is protected so subclasses can set
    * constraints on it directly.
    */
   protected GridBagLayout layout = new GridBagLayout();
   protected Insets defaultInsets;
}
