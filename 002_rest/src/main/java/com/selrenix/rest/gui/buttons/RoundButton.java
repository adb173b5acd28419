/*
 * Paints the button as a grey filled circle whose shade follows the pressed and hovered flags set
 * by the parent's mouse listener, then centres its text or icon on it. The diameter field sets
 * both the circle and the component's size.
 */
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

public class RoundButton extends HoverButton {

   public static final int DEFAULT_DIAMETER = 25;

   private int diameter = DEFAULT_DIAMETER;

   public RoundButton() {

	  super();

	  // Runs this class's own init for styling; the parent's separate init, already run by
	  // super(), adds the mouse listeners.
	  init();

   }

   public RoundButton(String text) {

	  super(text);
	  init();

   }

   public RoundButton(AbstractAction action) {

	  super(action);
	  init();

   }

   private void init() {

	  setBorder(null);
	  setOpaque(false);
	  setForeground(Color.white);
	  setFont(getFont().deriveFont(Font.BOLD, 20f));

   }

   @Override
   public void paintComponent(Graphics g) {

	  Graphics2D g2 = (Graphics2D) g;

	  g2.setRenderingHint(
			 RenderingHints.KEY_ANTIALIASING,
			 RenderingHints.VALUE_ANTIALIAS_ON);
	  g2.setStroke(new BasicStroke(1f));

	  // Pressed outranks hovered, so a held button stays darkest while the pointer is over it.
	  if (pressed) {

		 g.setColor(new Color(80, 80, 80));

	  } else if (hovered) {

		 g2.setColor(new Color(100, 100, 100));

	  } else {

		 g2.setColor(new Color(170, 170, 170));

	  }

	  g2.drawOval(0, 0, diameter, diameter);
	  g2.fillOval(0, 0, diameter, diameter);

	  g2.setColor(getForeground());
	  g2.setFont(getFont());

	  Insets insets = new Insets(2, 2, 2, 2);
	  FontMetrics fm = g2.getFontMetrics();

	  final int j = 2;

	  if (getIcon() == null) {

		 String text = getText();

		 int stringWidth = fm.stringWidth(text);

		 // Centred in the circle: a diameter of 25 and text 11 pixels wide give x = round(14 / 2)
		 // = 7; the baseline adds the ascent to the top gap.
		 g2.drawString(text,
				Math.round((diameter - stringWidth) / (j * 1f)),
				Math.round((diameter - fm.getHeight()) / (j * 1f)) + fm.getAscent());

	  } else {

		 // The icon is centred on the whole component, not on the circle.
		 getIcon().paintIcon(
				this, g,
				(getWidth() - getIcon().getIconWidth()) / j,
				(getHeight() - getIcon().getIconHeight()) / j);
	  }

   }

   public void setDiameter(int diameter) {

	  this.diameter = diameter;
   }

   public int getDiameter() {

	  return this.diameter;
   }

   @Override
   public Dimension getPreferredSize() {

	  // Four pixels beyond the diameter, so the default 25 gives 29 by 29.
	  return new Dimension(diameter + 4, diameter + 4);

   }

   @Override
   public Dimension getMinimumSize() {

	  return new Dimension(diameter + 4, diameter + 4);
   }

   @Override
   public Dimension getMaximumSize() {

	  return new Dimension(diameter + 4, diameter + 4);

   }

} // RoundButton
