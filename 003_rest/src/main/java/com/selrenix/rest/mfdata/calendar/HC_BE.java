/*
 * Single all-regions choice for Belgium. Its label comes from the message bundle, and its extended
 * label is the country value itself, e.g. "Belgium (Beta)" in an English locale.
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.i18n.Messages;

import java.util.Locale;

public enum HC_BE implements LabeledValue {
    alleRegionen( "alleRegionen" );
    private String i18nName;

    private HC_BE( String argI18nName ) {
        i18nName = argI18nName;
    }

    @Override
    public String getValue() {
        return new Locale( "fr", "be" ).getDisplayCountry() + " (Beta)";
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
