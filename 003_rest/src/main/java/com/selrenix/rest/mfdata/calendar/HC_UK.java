/*
 * Regions of the British Isles offered for holidays, labelled with fixed English names and flagged
 * as beta.
 */
package com.selrenix.rest.mfdata.calendar;

import java.util.Locale;

public enum HC_UK implements LabeledValue {
    Alderney( "Alderney" ),
    England( "England" ),
    Guernsey( "Guernsey" ),
    IsleOfMan( "Isle of Man" ),
    Jersey( "Jersey" ),
    NordIrland( "Northern Ireland" ),
    Schottland( "Scotland" ),
    Wales( "Wales" ),;
    private final String singleCountryName;

    private HC_UK( String argSingleCountryName ) {
        singleCountryName = argSingleCountryName;
    }

    @Override
    public String getValue() {
        // Built from Locale.UK, so every region yields e.g. "United Kingdom (Beta)" under an
        // English display locale.
        return Locale.UK.getDisplayCountry() + " (Beta)";
    }

    @Override
    public String getLabel() {
        return ( singleCountryName );
    }

    @Override
    public String getExtendedLabel() {
        return ( getLabel() + " (Beta)" );
    }
}
