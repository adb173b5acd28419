package com.selrenix.rest.gui.buttons;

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

/**
 * A HoverButton painted as a grey circle of diameter pixels anchored at the top-left corner, with
 * text or an icon drawn on top.
 */
public class CircleButton extends HoverButton
{
	public static final int DEFAULT_DIAMETER = 25;

	private int diameter = DEFAULT_DIAMETER;

	/**
	 * Constructor for the CircleButton.
	 */
	public CircleButton()
	{
		super();
		addMouseHandlers();
	}

	public CircleButton(String text)
	{
		super(text);
		addMouseHandlers();
	}

	public CircleButton(AbstractAction action)
	{
		super(action);
		addMouseHandlers();
	}

	/**
	 * Private, so HoverButton's own addMouseHandlers still installs the hover and press listeners;
	 * this one only sets the look.
	 */
	private void addMouseHandlers()
	{
		// No border and not opaque, so the parent shows around the circle; paintComponent never
		// paints the rectangular background.
		setBorder(null);
		setOpaque(false);
		setForeground(Color.white);
		setFont(getFont().deriveFont(Font.BOLD, 20));
	}

	/**
	 * Draws a filled grey circle whose shade depends on the pressed and hovered state,
	 * then paints the icon centered on the button, or the text centered in the circle.
	 */
	@Override
	public void paintComponent(Graphics g1) 
	{
		Graphics2D g = (Graphics2D)g1;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setStroke(new BasicStroke(1.0f));

		if (pressed)
		{
			g1.setColor(new Color(80, 80,80));
		}
		else if(hovered)
		{
			g.setColor(new Color(100, 100, 100));
		}
		else
		{
			g.setColor(new Color(170, 170, 170));
		}
		g.drawOval(0,0, diameter, diameter);
		g.fillOval(0,0, diameter, diameter);


		g.setColor(getForeground());
		g.setFont(getFont());
		Insets i = new Insets(2, 2, 2, 2);

		FontMetrics fm = g.getFontMetrics();
		if (getIcon() != null)
		{
			getIcon().paintIcon(this, g1, (getWidth()-getIcon().getIconWidth())/2, (getHeight()-getIcon().getIconHeight())/2);
		}
		else
		{
			String text = getText();
			int strWidth = fm.stringWidth(text);
			// Centers the text in the circle, e.g. diameter 25 and an 11-pixel-wide string give x
			// = 7; the baseline sits one ascent below the centered line box.
			g.drawString(text, Math.round((diameter-strWidth)/2f), Math.round((diameter-fm.getHeight())/2f) + fm.getAscent());
		}
	}


    /**
     * @param diameter to set
     */
    public void setDiameter(int diameter)
    {
        this.diameter = diameter;
    }

    /**
     * @return the diameter
     */
    public int init()
    {
        // A separate public method; HoverButton's constructors call their own private init, not
        // this one.
        return diameter;
    }

	/**
	 * Returns a value that is slightly larger than the diameter so that the
	 * circle will fit.
	 * @return a new Dimension of the button's preferred size
	 */
	@Override
	public Dimension getPreferredSize()
	{
		// The extra 4 pixels keep the outline, which reaches one pixel past the diameter, inside
		// the component; the default 25 gives 29 by 29.
		return new Dimension(diameter+4, diameter+4);
	}

	/**
	 * @return a new Dimension of the button's minimum size
	 */
	@Override
	public Dimension getMinimumSize()
	{
		return new Dimension(diameter+4, diameter+4);
	}

	/**
	 * Overrides Swing's default method.
	 * @return a new Dimension of the button's maximum size
	 */
	@Override
	public Dimension getMaximumSize()
	{
		return new Dimension(diameter+4, diameter+4);
	}
}
