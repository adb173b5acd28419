/*
 * Tells whether a vCard address carries no text in any of its seven parts.
 */
package com.selrenix.rest.contact;

import net.sourceforge.cardme.vcard.features.AdrFeature;

public class AddressUtils {

	
	
	/**
	 * True only when every part is null or empty, so a part holding only spaces counts as content.
	 * The address itself must not be null.
	 */
	public static boolean isEmpty(AdrFeature adr) {
		return (adr.getLocality() == null || adr.getLocality().isEmpty())
				&& (adr.getStreetAddress() == null || adr.getStreetAddress().isEmpty())
				&& (adr.getPostOfficeBox() == null || adr.getPostOfficeBox().isEmpty())
				&& (adr.getPostalCode() == null || adr.getPostalCode().isEmpty())
				&& (adr.getRegion() == null || adr.getRegion().isEmpty())
				&& (adr.getExtendedAddress() == null || adr.getExtendedAddress().isEmpty())
				&& (adr.getCountryName() == null || adr.getCountryName().isEmpty());
	}
	
}
