/*
 * Runs both name demo mains with standard output captured and checks the name parts they print. It
 * then opens the address dialog on the Swing thread, types an address into its input area, and
 * checks the fields and the output text the dialog fills in.
 */
package com.selrenix.rest.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The two name demos and the 002 address dialog, run through their mains. */
public class NamesAndAddressesTest {

	@Test
	public void bothNameDemosPrintTheParsedNames() {
		// System.out is swapped for a buffer and restored in finally, so a demo that throws does
		// not leave later tests printing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			com.selrenix.rest.util.NameDemo.main(new String[0]);
			com.selrenix.rest.contact.NameDemo.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		// contains is used rather than equals because the demos may print more than these lines.
		// The whole text is the failure message, so a failure shows everything that was printed.
		assertTrue(text, text.contains("Dr.Hirsch, Anna-Katharina a.D.\nDr. Anna-Katharina Hirsch a.D.\nPrefix: Dr.\nGivenName: Anna-Katharina\nFamilyName: Hirsch\nSuffix: a.D.\n"));
		assertTrue(text, text.contains("Dr. Frau Lena Sophie Berger\nDr. Frau Lena Sophie Berger\nPrefix: Dr.\nPrefix: Frau\nGivenName: Lena\naddName: Sophie\nFamilyName: Berger\n"));
	}

	@Test(timeout = 30000)
	public void theAddressDialogParsesATypedAddressIntoItsFields() throws Exception {
		// Creating the dialog and calling setText run together in one invokeAndWait, so the field
		// assertions below read the fields only after this Swing work has finished.
		SwingUtilities.invokeAndWait(() -> {
			AddressDialog.main(new String[0]);
			AddressDialog.inputArea.setText("Hauptstr. 5\n10115 Berlin");
		});
		assertEquals("Hauptstr. 5", AddressDialog.fields[2].getText());
		assertEquals("Berlin", AddressDialog.fields[3].getText());
		assertEquals("10115", AddressDialog.fields[5].getText());
		assertEquals("Hauptstr. 5\n10115 Berlin\nLAND:Deutschland", AddressDialog.outputArea.getText());
		AddressDialog.dialog.dispose();
	}
}
