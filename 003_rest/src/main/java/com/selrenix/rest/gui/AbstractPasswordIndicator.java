/*
 * Holds the password an indicator judges and notifies registered change listeners whenever it is
 * set. It paints a centred status mark into a caller-given rectangle. Subclasses decide
 * acceptability and the message. paint first checks shouldShow. When the password is acceptable it
 * draws the icon in the palette's OK colour; otherwise it draws a bold "!" in the error colour,
 * sized from the width.
 */
package com.selrenix.rest.gui;

import com.selrenix.GUITools.icons.TextIcon;
import com.selrenix.tools.gui.color.ColorPalette;
import com.selrenix.tools.gui.icon.SizedIcon;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.event.ChangeListener;

/**
 * Strength indicator component
 */
public abstract class AbstractPasswordIndicator {

	protected boolean enabled = true;

	private List<ChangeListener> listeners = new LinkedList<ChangeListener>();

	protected SizedIcon icon = new SizedIcon();

	protected TextIcon exclamationIcon = new TextIcon(
			12, new JLabel().getFont(), "!", Color.red);

	protected String password;

	protected boolean alwaysShow = false;

	public void setPassword(final String argPassword) {
		password = argPassword;
		
			// Every listener receives a null event, so listeners must not read the event. They run
			// on whichever thread calls setPassword, before any subclass work that follows the
			// super call.
			for (ChangeListener cl : listeners)
				cl.stateChanged(null);
		
		
	}
	
	public abstract boolean isAcceptable();
	public abstract String getMessage();

	public void setEnabled(boolean is) {
		enabled = is;

	}

	public boolean shouldShow() {
		// Hidden whenever disabled. Otherwise it is shown if alwaysShow is set or the password is
		// non-empty, so enabled with an empty password and alwaysShow false gives false.
		return enabled && (alwaysShow || (password != null && !password.isEmpty()));
	}

	public void setAlwaysShow(boolean set) {
		this.alwaysShow = set;
	}

	public boolean isEmpty() {
		return password == null || password.isEmpty();
	}

	public boolean addChangeListener(ChangeListener l) {
		return listeners.add(l);
	}

	public boolean removeChangeListener(ChangeListener l) {
		return listeners.remove(l);
	}

	public void paint(Graphics2D g2, int x, int y, int w, int h) {
		if (!shouldShow())
			return;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		if (isAcceptable()) {
			g2.setColor(ColorPalette.getShade(400)
					.getOkColor());
			// The icon height is two thirds of the width, e.g. w=18 gives 12, centred both ways in
			// the rectangle.
			icon.setHeight((int) (w / 1.5f));
			icon.paintIcon(null, g2, x + (w - icon.getIconWidth()) / 2, y
					+ (h - icon.getIconHeight()) / 2);
		} else {
			g2.setColor(ColorPalette.getShade(500)
					.getErrorColor());
			g2.setFont(g2.getFont().deriveFont(Font.BOLD, w / 1.5f));
			FontMetrics fm = g2.getFontMetrics();
			String txt = "!";
			// Centres the glyph horizontally; the baseline is the top of a vertically centred text
			// box plus the ascent, because drawString places text by its baseline.
			g2.drawString(txt, x + (w - fm.stringWidth(txt)) / 2, y
					+ (h - fm.getHeight()) / 2 + fm.getAscent());
		}

	}

}
