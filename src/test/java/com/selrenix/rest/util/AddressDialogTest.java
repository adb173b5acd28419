/*
 * Builds the address dialog once before the tests and disposes it after them, checking its static
 * fields. Setting the input text alone fills street, city, postcode and country, at indexes 2, 3,
 * 5 and 6, together with the combined result text.
 */
package com.selrenix.rest.util;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Typed text is parsed into the dialog's seven fields (0 PO box ... 6 country) and written back. */
public class AddressDialogTest {

	@BeforeClass
	public static void open() {
		// No starting lines are given.
		AddressDialog.build(new String[0]);
	}

	@AfterClass
	public static void close() {
		AddressDialog.dialog.dispose();
	}

	@Test
	public void streetPostcodeAndCityOnOneLine() {
		AddressDialog.inputArea.setText("Hauptstr. 5, 10115 Berlin");
		assertEquals("Hauptstr. 5", AddressDialog.fields[2].getText());
		assertEquals("Berlin", AddressDialog.fields[3].getText());
		assertEquals("10115", AddressDialog.fields[5].getText());
		// The country field stays empty while the label shows Deutschland and the result ends in
		// LAND:Deutschland.
		assertEquals("", AddressDialog.fields[6].getText());
		assertEquals("Deutschland", AddressDialog.countryLabel.getText());
		assertEquals("Hauptstr. 5\n10115 Berlin\nLAND:Deutschland", AddressDialog.resultArea.getText());
	}
}
