/*
 * Draws a fixed 65-pixel round avatar for a contact: a palette-colored filled circle with either
 * the company icon or the contact's initials centered in white, clipped to the circle. setContact
 * stores what to draw and repaints.
 */
package com.selrenix.rest.gui.contact;

import com.selrenix.rest.icons.Icons;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.util.ContactUtils;
import com.selrenix.tools.gui.ColorPalette;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

import javax.swing.JComponent;

public class ContactIcon extends JComponent {
	
	public final static int SIZE     = 65;
	
	private boolean  company  = false;
	private String   initials = "";
	
	public ContactIcon() {
		setOpaque(false);
		setFocusable(false);
	}

	public Dimension getPreferredSize() {
		return new Dimension(SIZE, SIZE);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public Dimension getMaximumSize() {
		return getPreferredSize();
	}
	
	/**
	 * A company gets no initials, and a null contact clears both fields, leaving a bare circle.
	 */
	public void setContact(Contact contact) {
		if (contact != null) {
			if (!contact.company)
				initials = ContactUtils.getInitials(contact);
			else
				initials = "";
			this.company = contact.company;
		} else {
			initials = "";
			company = false;			
		}
		repaint();
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2.setColor(ColorPalette.getColor(180));
		g2.fillOval(0, 0, getWidth(), getHeight());

		// The clip circle is inset by half a pixel, so the icon and text stay inside the filled
		// circle.
		Area clipCircle = new Area(new Ellipse2D.Float(0.5f, 0.5f, getWidth()-1, getHeight()-1));
		Shape oldClip = g.getClip();
		g.setClip(clipCircle);

		if (company)
			Icons.company.paint(g, 0, 0);
		else if (!initials.isEmpty()) {
			g.setColor(Color.white);
			g.setFont(getFont());
			FontMetrics fm = g.getFontMetrics();
			// Centers the text: x is (width minus text width)/2 and the baseline is (height minus
			// font height)/2 plus ascent; for example, a font height of 20 and an ascent of 15
			// give 22 + 15 = 37.
			g.drawString(initials, (getWidth() - fm.stringWidth(initials)) / 2, (getHeight() - fm.getHeight()) / 2 + fm.getAscent());
		}
		// Restoring the clip leaves later painting with the same Graphics unaffected.
		g.setClip(oldClip);
	}
}
