/*
 * Tests whether a cardme address feature has no content: true only when all seven components are
 * null or empty strings; whitespace-only text counts as content.
 */
package com.selrenix.rest.util;

import net.sourceforge.cardme.vcard.features.AdrFeature;

public class AddressUtils {

    public static boolean isAddressEmpty(AdrFeature ad) {
        return (ad.getLocality() == null || ad.getLocality().isEmpty()) && (ad.getStreetAddress() == null || ad.getStreetAddress().isEmpty()) && (ad.getPostOfficeBox() == null || ad.getPostOfficeBox().isEmpty()) && (ad.getPostalCode() == null || ad.getPostalCode().isEmpty()) && (ad.getRegion() == null || ad.getRegion().isEmpty()) && (ad.getExtendedAddress() == null || ad.getExtendedAddress().isEmpty()) && (ad.getCountryName() == null || ad.getCountryName().isEmpty());
    }

}
