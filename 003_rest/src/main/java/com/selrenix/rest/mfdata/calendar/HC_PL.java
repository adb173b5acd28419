/*
 * Poland without subdivisions: one constant whose label comes from the message bundle, and whose
 * value and extended label are the same localized country name plus a beta marker.
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.i18n.Messages;

import java.util.Locale;

public enum HC_PL implements LabeledValue {
    alleRegionen( "alleRegionen" );
    private final String i18nName;

    private HC_PL( String argI18nName ) {
        i18nName = argI18nName;
    }

    @Override
    public String getValue() {
        return new Locale( "pl", "pl" ).getDisplayCountry() + " (Beta)";
    }

    @Override
    public String getLabel() {
        return Messages.get( i18nName );
    }

    @Override
    public String getExtendedLabel() {
        return ( getValue() );
    }
}
