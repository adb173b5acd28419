package com.selrenix.rest.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;

public class MessagesTest {

	@BeforeClass
	public static void loadTheBundle() {
		Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
		Messages.loadBundles();
	}

	@Test
	public void keysOfTheBundleGiveTheirTextUnderEveryLookupName() {
		assertEquals("Ungueltige E-Mail-Adresse", Messages.get("FilterUngueltigeEmail"));
		assertEquals("Bitte mindestens 5 Zeichen eingeben", Messages.translate("_FilterMindestensXZeichenEingeben", 5));
		assertEquals("{0} Elemente", Messages.localize("_XElemente"));
		assertEquals("29.03.2024", new SimpleDateFormat(Messages.getString("DatumPickerFormatDatum"))
				.format(new GregorianCalendar(2024, 2, 29).getTime()));
	}

	@Test
	public void aMissingKeyStandsForItselfAndIsRecorded() {
		assertEquals("KeinSolcherSchluessel", Messages.getText("KeinSolcherSchluessel"));
		assertTrue(Messages.getMissingKeys().containsKey("KeinSolcherSchluessel"));
	}
}
