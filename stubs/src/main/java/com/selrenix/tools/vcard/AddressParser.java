// Stand-in for the maker's tool library (not available): the address parser of tools.address under part 001's names.
package com.selrenix.tools.vcard;

import net.sourceforge.cardme.vcard.types.AdrType;

public class AddressParser extends com.selrenix.tools.address.AddressParser {

	public static void fillAddress(AdrType adr, String text) {
		parse(adr, text);
	}
}
