/*
 * Text field that hands its text to an optional indicator after each edit, uses the indicator's
 * message as tooltip, and draws the indicator as a square at the right inside the border.
 * setHeight pins the content height and sizes the font from it.
 */
package com.selrenix.rest.gui;

import com.selrenix.tools.gui.SimpleDocumentListener;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

/**
 * TextField with an attached checker indicator
 *  
 *
 */

public class ValidatedTextField extends JTextField {
	AbstractPasswordIndicator checker;
	Integer height; // if set, this fixed height is exactly met

	public ValidatedTextField(int size,AbstractPasswordIndicator argChecker) {
		super(size);
		this.checker = argChecker;
		addTextListener();
	}
	public ValidatedTextField(String text,AbstractPasswordIndicator argChecker) {
		super(text);
		this.checker = argChecker;
		addTextListener();
	}
	public AbstractPasswordIndicator getChecker() {
		return checker;
	}

	public void setHeight(int newHeight) {
		height = newHeight;
		// Font size is height divided by 1.8: 27 gives 15 points.
		this.setFont(this.getFont().deriveFont(newHeight/1.8f));
	}

	@Override
	public Dimension getPreferredSize() {
		if (height!=null) {
			return new Dimension (super.getPreferredSize().width, height+getInsets().top+getInsets().bottom);
		} else {
			return super.getPreferredSize();
		}
	}

	@Override
	public Dimension getMinimumSize() {
		if (height!=null) {
			// Only the height is fixed; the width still comes from the superclass.
			return new Dimension (super.getMinimumSize().width, height+getInsets().top+getInsets().bottom);
		} else {
			return super.getMinimumSize();
		}
	}

	protected void addTextListener() {
		this.getDocument().addDocumentListener(new SimpleDocumentListener() {
			@Override
			public void documentChanged(DocumentEvent e) {
				// With no checker the listener does nothing and the tooltip is left as is.
				if (checker==null) {
					return;
				}
				checker.setPassword(getText());
				setToolTipText(checker.getMessage());
			}
		});
	}
	
	@Override
	protected void paintBorder(Graphics g) {
		super.paintBorder(g);
		if (checker != null) {
			Insets insets = getInsets();
			if (insets == null && getBorder() != null) {
			  insets = getBorder().getBorderInsets(this);
			}
			if (insets == null) {
				insets = new Insets(0,0,0,0);
			}
			// The square's side equals the height minus top and bottom insets and is centered
			// vertically: height 24 with insets 2 and 2 gives side 20 at y 2.
			checker.paint((Graphics2D) g, 
					getWidth()-(getHeight()-insets.top-insets.bottom)-insets.right, 
					(getHeight()-(getHeight()-insets.top-insets.bottom))/2, 
					getHeight()-insets.top-insets.bottom, 
					getHeight()-insets.top-insets.bottom);
		}
	}

}
