/*
 * Scores a password on character classes and length, paints a coloured status icon, and stores a
 * localised label as the message. getStrength adds 10 for each met criterion, and isAcceptable
 * needs a score above 30. paint hands unacceptable passwords to the base "!" drawing; otherwise it
 * chooses the colour and label from the score capped at 100. getMessage returns the label set by
 * the most recent paint, so it is null until the first paint.
 */
package com.selrenix.rest.gui;

import com.selrenix.rest.gui.filter.PasswordFilter;
import com.selrenix.rest.i18n.Messages;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;

import javax.swing.JDialog;

/**
 * Strength indicator component
 */
public class PasswordStrengthIndicator extends AbstractPasswordIndicator {

	protected static final int ICON_SIZE = 18;

	/** Max strength value */
	protected static final int MAX_STRENGTH = 100;

	/** Colors for different strength evaluation */
	protected static Color COLOR_SAFE = new Color(194, 216, 4);
	protected static Color COLOR_WEAK = new Color(241, 165, 0);
	protected static Color COLOR_STRONG = new Color(102, 214, 2);
	protected static Color COLOR_VERY_WEAK = new Color(230, 49, 0);

	/** Size of the text */
	protected int textSize = 12;

	PasswordFilter stateIcon = new PasswordFilter(true);
	
	String statusText=null;

	/**
	 * The strength of the password
	 * 
	 * @return Strength score, 10 points for each met criterion
	 */
	
	public int getStrength() {
		// Example "abc12345": digits twice give 20, lower case twice give 20, and length 8 > 6
		// gives 10, for a total of 50. That is acceptable and falls in the 50–79 band. The maximum
		// is 160 (eight class rules plus eight length rules), hence the cap in paint.
		int securityLevel = 0;
		if (password == null || password.isEmpty())
			return securityLevel;

		// Each class scores once for one occurrence and once more for two or more, so each class
		// gives at most 20. \p{Upper}, \p{Lower} and \p{Punct} are ASCII-only by default, so other
		// letters and symbols score nothing.
		if (password.matches(".*[0-9]+.*"))
			securityLevel += 10;
		if (password.matches(".*[0-9]+.*[0-9]+.*"))
			securityLevel += 10;

		if (password.matches(".*\\p{Upper}.*"))
			securityLevel += 10;
		if (password.matches(".*\\p{Upper}.*\\p{Upper}.*"))
			securityLevel += 10;

		if (password.matches(".*\\p{Lower}.*"))
			securityLevel += 10;
		if (password.matches(".*\\p{Lower}.*\\p{Lower}.*"))
			securityLevel += 10;

		if (password.matches(".*\\p{Punct}.*"))
			securityLevel += 10;
		if (password.matches(".*\\p{Punct}.*\\p{Punct}.*"))
			securityLevel += 10;

		// The length rules are strict thresholds, each adding 10. A length of 23 or more earns all
		// eight, i.e. 80.
		if (password.length() > 6)
			securityLevel += 10;

		if (password.length() > 10)
			securityLevel += 10;
		
		if (password.length() > 12)
			securityLevel += 10;
		if (password.length() > 14)
			securityLevel += 10;

		if (password.length() > 16)
			securityLevel += 10;
		if (password.length() > 18)
			securityLevel += 10;

		if (password.length() > 20)
			securityLevel += 10;
		if (password.length() > 22)
			securityLevel += 10;
		
		return securityLevel;
	}

	
	/**
	 * Sets alwaysShow so the indicator is visible while the field is still empty; args are not
	 * read.
	 */
	public static void showDemo(String[] args){

		JDialog dlg=new JDialog();
		ValidatedTextField tf =new ValidatedTextField("password",new PasswordStrengthIndicator());
		tf.setHeight(20);
		dlg.setLayout(new GridLayout(2,0));
		dlg.add(tf);
		
		dlg.pack();
		tf.getChecker().setAlwaysShow(true);
		dlg.setVisible(true);
		
	}
	
	@Override
	public void paint(Graphics2D g2, int x, int y, int w, int h) {
		if (!shouldShow())
			return;
		// Unacceptable passwords get the base "!" mark and the very-unsafe label as the message.
		if(!isAcceptable()) {
			super.paint(g2,x,y,w,h);
			statusText=Messages.get("SehrUnsicher");
			return;
		}
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		int border=w/20;
		// Caps at MAX_STRENGTH so the bands below see at most 100.
		int securityLevel = Integer.min(getStrength(),MAX_STRENGTH);
		String txt = "";
		// Bands: under 30 very weak, 30–49 weak, 50–79 safe, 80 and above strong.
		if (securityLevel < 30) {
			g2.setColor(COLOR_VERY_WEAK);
			txt=Messages.get("SehrUnsicher");

		} else if (securityLevel < 50) {
			g2.setColor(COLOR_WEAK);
			txt=Messages.get("Unsicher");
		} else if (securityLevel < 80) {
			g2.setColor(COLOR_SAFE);
			txt=Messages.get("Sicher");
		} else {
			g2.setColor(COLOR_STRONG);
			txt=Messages.get("SehrSicher");
		}
		
		FontMetrics fm = g2.getFontMetrics();
		// The only place the acceptable-case message is updated, so getMessage reflects the last
		// painted state.
		statusText=txt;
		
		icon.setHeight((int) (w / 1.5f));
		icon.paintIcon(null, g2, x + (w - icon.getIconWidth()) / 2, y +(h - icon.getIconHeight()) / 2);
	
	}
	
	@Override
	public boolean isAcceptable() {
	// Strictly above 30. Scores step by 10, so at least 40 is needed, e.g. four met criteria.
	return getStrength()>30;
	}

	@Override
	public String getMessage() {
		return statusText;
	}

}
