/*
 * Scores a password with character-class and length rules, then paints a colored icon and stores a
 * translated rating message chosen by that score. calculateStrength feeds both isAcceptable and
 * paint. paint writes the rating text into description, which getMessage returns, so the message
 * reflects the most recent paint call. main loads the message bundles and opens a demo dialog.
 */
package com.selrenix.rest.gui;

import com.selrenix.rest.gui.validation.PasswordFilter;
import com.selrenix.rest.i18n.Messages;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;

import javax.swing.JDialog;

/**
 * Monitors the strength of the password. The score is capped at 100 when painted.
 */
public class PasswordStrengthIcon extends AbstractPasswordIndicator {

	protected final static int ICON_SIZE = 18;
	/**
	 * Raw scores can reach 160 (eight character-class rules plus eight length thresholds), so
	 * paint clamps to this value before choosing a color band.
	 */
	protected final static int MAX_SCORE = 100;
	/**
	 * Strong
	 */
	protected static Color GOOD_COLOR = new Color(194, 216, 4);
	/**
	 * Weak
	 */
	protected static Color WEAK_COLOR = new Color(241, 165, 0);
	/**
	 * Very strong
	 */
	protected static Color STRONG_COLOR = new Color(102, 214, 2);
	/**
	 * Very weak
	 */
	protected static Color VERY_WEAK_COLOR = new Color(230, 49, 0);

	protected int gap = 12;

	PasswordFilter filter = new PasswordFilter(true);

	String description = null;

	/**
	 * Sums independent regex and length checks in steps of 10; a null or empty password scores 0.
	 * For example, "Abc12345" gets 20 for two digits, 10 for one upper, 20 for two lowers and 10
	 * for length 8 > 6, totalling 60.
	 */
	public int calculateStrength() {
		int score = 0;

		// 10 points for each matched character class rule and length threshold
		if (password != null && !password.isEmpty()) {
			if (password.matches(".*[0-9]+.*")) {
				score += 10;
			}
			// Needs two separate digits anywhere, so it only adds on top of the single-digit rule
			// above.
			if (password.matches(".*[0-9]+.*[0-9]+.*")) {
				score += 10;
			}
			if (password.matches(".*\\p{Upper}.*")) {
				score += 10;
			}
			if (password.matches(".*\\p{Upper}.*\\p{Upper}.*")) {
				score += 10;
			}
			if (password.matches(".*\\p{Lower}.*")) {
				score += 10;
			}
			if (password.matches(".*\\p{Lower}.*\\p{Lower}.*")) {
				score += 10;
			}
			if (password.matches(".*\\p{Punct}.*")) {
				score += 10;
			}
			if (password.matches(".*\\p{Punct}.*\\p{Punct}.*")) {
				score += 10;
			}
			if (password.length() > 6)
				score += 10;
			if (password.length() > 10)
				score += 10;
			if (password.length() > 12)
				score += 10;
			if (password.length() > 14)
				score += 10;
			if (password.length() > 16)
				score += 10;
			if (password.length() > 18)
				score += 10;
			if (password.length() > 20)
				score += 10;
			if (password.length() > 22)
				score += 10;
		}
		return score;
	}

	public static void main(String[] args) {
		Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
		Messages.loadBundles();
		JDialog dialog = new JDialog();
		// Shows a password field using this indicator
		ValidatedTextField field = new ValidatedTextField("password", new PasswordStrengthIcon());
		field.setColumns(20);

		dialog.setLayout(new GridLayout(2, 0));
		dialog.add(field);
		dialog.pack();
		field.getChecker().setAlwaysShow(true);
		dialog.setVisible(true);

	}

	@Override
	public void paint(Graphics2D graphics, int x, int y, int width, int height) {
		if (!shouldShow())
			return;
		// Unacceptable passwords are painted by the superclass and always get the very weak
		// message.
		if (!isAcceptable()) {
			super.paint(graphics, x, y, width, height);
			description = Messages.translate("SehrUnsicher");
			return;
		}
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int unit = width / 20;
		// Recomputes the score after isAcceptable has already computed it once in this call.
		int strength = Integer.min(calculateStrength(), MAX_SCORE);
		String label = "";
		if (strength < 30) {
			graphics.setColor(VERY_WEAK_COLOR);
			description = Messages.translate("SehrUnsicher");
		} else if (strength < 50) {
			graphics.setColor(WEAK_COLOR);
			description = Messages.translate("Unsicher");
		} else if (strength < 80) {
			graphics.setColor(GOOD_COLOR);
			description = Messages.translate("Sicher");
		} else {
			graphics.setColor(STRONG_COLOR);
			description = Messages.translate("SehrSicher");
		}
		FontMetrics metrics = graphics.getFontMetrics();
		// Icon height is two thirds of the width (width 30 gives 20), and the icon is then
		// centered in the given box.
		icon.setHeight((int) (width / 1.5f));

		icon.paintIcon(null, graphics, x + (width - icon.getIconWidth()) / 2, y + (height - icon.getIconHeight()) / 2);
	}

	@Override
	public boolean isAcceptable() {
		// Strict comparison, so a score of exactly 30 is not acceptable.
		return (calculateStrength() > 30);
	}

	@Override
	public String getMessage() {
		// Stays null until paint has run past the shouldShow check.
		return description;
	}
}
