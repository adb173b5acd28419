/*
 * Austrian states offered as holiday regions, each labelled with its stored German name and marked
 * as beta in the extended label.
 */
package com.selrenix.rest.mfdata.calendar;

import java.util.Locale;

public enum HC_AT implements LabeledValue {
    Burgenland("Burgenland"),
    Kaernten( "Kärnten" ),
    Niederoesterreich( "Niederösterreich" ),
    Oberoesterreich( "Oberösterreich" ),
    LandSalzburg( "Salzburg" ),
    Steiermark( "Steiermark" ),
    Tirol( "Tirol" ),
    Voralberg( "Voralberg" ),
    Wien( "Wien" ),;
    private String singleName;

    private HC_AT( String argSingleName ) {
        singleName = argSingleName;
    }

    @Override
    public String getValue() {
        // Same for every state: the country name in the default display locale plus " (Beta)", for
        // example "Austria (Beta)" under English.
        return new Locale( "de", "at" ).getDisplayCountry() + " (Beta)";
    }

    @Override
    public String getLabel() {
        return ( singleName );
    }

    @Override
    public String getExtendedLabel() {
        return ( getLabel() + " (Beta)" );
    }
}
