package com.selrenix.rest.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import net.sourceforge.cardme.vcard.types.NType;

public class NameParserTest {

	@Test
	public void parseNameSplitsPrefixesGivenAdditionalAndFamilyName() {
		NType n = NameParser.parseName("Dr. Frau Anna Katharina Hirsch");
		assertEquals("Dr. Frau", String.join(" ", n.getHonorificPrefixes()));
		assertEquals("Anna", n.getGivenName());
		assertEquals("Katharina", String.join(" ", n.getAdditionalNames()));
		assertEquals("Hirsch", n.getFamilyName());
	}
}
