/*
 * Password field that hands its text to an optional status indicator after each document change,
 * takes its tooltip from that indicator, and paints the indicator as a square at the right edge
 * inside the border. After applyHeight is called, the preferred and minimum heights are that value
 * plus the top and bottom insets, and the font is scaled to match; otherwise Swing's sizes apply
 * unchanged.
 */
package com.selrenix.rest.gui;

import com.selrenix.tools.swing.DocumentChangeAdapter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;

/**
 * Password field with status indicator.
 *
 */
public class IndicatorPasswordField extends JPasswordField {
	FieldStatusIndicator indicator;
	Integer height;

	/**
	 * Ctor.
	 * @param columns
	 * @param indicator
	 */
	public IndicatorPasswordField(int columns, FieldStatusIndicator indicator) {
		super(columns);
		this.indicator = indicator;
		installDocumentListener();
	}

	/**
	 * Ctor.
	 * @param text
	 * @param indicator
	 */
	public IndicatorPasswordField(String text, FieldStatusIndicator indicator) {
		super(text);
		this.indicator = indicator;
		installDocumentListener();
	}

	/**
	 * @return the indicator
	 */
	public FieldStatusIndicator getIndicator() {
		return indicator;
	}

	public void applyHeight(int h) {
		this.height = h;
		
		// The font size is 1/1.8 of the content height, so a height of 18 gives a 10-point font.
		setFont(getFont().deriveFont(h / 1.8F));
	}
	
	@Override
	public Dimension getPreferredSize() {
		if (height != null) {
			// The stored height excludes insets, so height 18 with top and bottom insets of 3
			// gives 24; the width stays Swing's own.
			return new Dimension(super.getPreferredSize().width, height + getInsets().top + getInsets().bottom);
		} else
			return super.getPreferredSize();
	}

	@Override
	public Dimension getMinimumSize() {
		if (height != null) {
			return new Dimension(super.getMinimumSize().width, height + getInsets().top + getInsets().bottom);
		} else
			return super.getMinimumSize();
	}

	/**
	 * Updates the status indicator and tooltip after document changes.
	 */
	protected void installDocumentListener() {
		getDocument().addDocumentListener(new DocumentChangeAdapter() {
			@Override
			public void documentChanged(DocumentEvent e) {
				// Without an indicator the tooltip is left as it was.
				if (indicator == null)
					return;
				indicator.setText(getText());
				setToolTipText(indicator.getTooltip());
			}
		});
	}

	@Override
	protected void paintBorder(Graphics g) {
		super.paintBorder(g);

		if (indicator != null) {
			Insets insets = getInsets();
			if (insets == null && getBorder() != null) {
				insets = getBorder().getBorderInsets(this);
			}
			if (insets == null)
				insets = new Insets(0, 0, 0, 0);

			// The square's side is the height inside the insets. For width 100, height 24, insets
			// 3 top and bottom and 4 right: side 18, x = 100 - 18 - 4 = 78, y = (24 - 18) / 2 = 3.
			indicator.paintIndicator(
					(Graphics2D) g,
					getWidth() - (getHeight() - insets.top - insets.bottom) - insets.right,
					(getHeight() - (getHeight() - insets.top - insets.bottom)) / 2, getHeight() - insets.top - insets.bottom,
					getHeight() - insets.top - insets.bottom);
		}
	}

}
