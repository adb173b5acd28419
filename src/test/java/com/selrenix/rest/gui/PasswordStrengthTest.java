/*
 * Types a common word and then a long mixed password into a ValidatedTextField that uses a
 * PasswordStrengthIcon, and gives each password to a PasswordStrengthIndicator. It checks whether
 * each is acceptable, the indicator strengths of 30 and 100, and the German messages. Each message
 * is read only after the component has been painted into an offscreen image.
 */
package com.selrenix.rest.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.i18n.Messages;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** A password typed into the validated field is judged by the 001 icon and the 003 indicator. */
public class PasswordStrengthTest {

	@Test
	public void passwordIsWeakAndALongMixedOneStrong() {
		// The bundles are loaded first because the messages compared are looked up from them.
		Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
		Messages.loadBundles();
		ValidatedTextField field = new ValidatedTextField(20, new PasswordStrengthIcon());
		// setSize gives the field bounds, so it can be painted into the 200 by 24 image without a
		// window.
		field.setSize(200, 24);
		AbstractPasswordIndicator icon = field.getChecker();
		PasswordStrengthIndicator indicator = new PasswordStrengthIndicator();

		field.setText("password");
		indicator.setPassword("password");
		assertFalse(icon.isAcceptable());
		assertEquals(30, indicator.getStrength());
		assertFalse(indicator.isAcceptable());
		field.paint(new BufferedImage(200, 24, BufferedImage.TYPE_INT_ARGB).createGraphics());
		assertEquals("Sehr unsicher", icon.getMessage());

		field.setText("Tr0ub4dor&3x!");
		indicator.setPassword("Tr0ub4dor&3x!");
		assertTrue(icon.isAcceptable());
		assertEquals(100, indicator.getStrength());
		assertTrue(indicator.isAcceptable());
		field.paint(new BufferedImage(200, 24, BufferedImage.TYPE_INT_ARGB).createGraphics());
		assertEquals("Sehr sicher", icon.getMessage());
		indicator.paint(new BufferedImage(18, 18, BufferedImage.TYPE_INT_ARGB).createGraphics(), 0, 0, 18, 18);
		assertEquals("Sehr sicher", indicator.getMessage());
	}
}
