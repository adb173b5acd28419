/*
 * Loads the strings bundle once. It then checks that Messages.getText returns an unknown key as
 * its own text and records the key in getMissingKeys.
 */
package com.selrenix.rest.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MessagesTest {

	@BeforeClass
	public static void loadTheBundle() {
		Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
		Messages.loadBundles();
	}

	@Test
	public void aMissingKeyStandsForItselfAndIsRecorded() {
		assertEquals("KeinSolcherSchluessel", Messages.getText("KeinSolcherSchluessel"));
		assertTrue(Messages.getMissingKeys().containsKey("KeinSolcherSchluessel"));
	}
}
