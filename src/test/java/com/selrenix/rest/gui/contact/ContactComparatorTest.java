/*
 * Sorts four contacts with ContactComparator and checks the order: null first, person names
 * without regard to case, and a company contact under its company name rather than its personName.
 */
package com.selrenix.rest.gui.contact;

import static org.junit.Assert.assertEquals;

import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.contact.Contact;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ContactComparatorTest {

	@BeforeClass
	public static void loadTheBundle() {
		Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
		Messages.loadBundles();
	}

	@Test
	public void contactsSortByDisplayNameIgnoringCaseCompaniesByTheirCompanyNameAndNullFirst() {
		Contact berg = new Contact("berg");
		Contact anna = new Contact("Anna");
		Contact zeta = new Contact("Zeta GmbH", true);
		// This personName sorts before every other name, so zeta ending last shows that the
		// company name is the sort key.
		zeta.personName = "Aaron";
		List<Contact> contacts = Arrays.asList(zeta, berg, null, anna);

		contacts.sort(new ContactComparator());

		assertEquals(Arrays.asList(null, anna, berg, zeta), contacts);
	}
}
