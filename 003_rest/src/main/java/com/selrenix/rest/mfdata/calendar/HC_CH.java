/*
 * Swiss cantons offered as holiday regions. Each constant stores a message key equal to its own
 * name, and getLabel translates it through Messages, so the bundle must hold every key; renaming a
 * constant alone does not change which key is looked up.
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.i18n.Messages;

import java.util.Locale;

public enum HC_CH implements LabeledValue {
    Zuerich( "Zuerich" ),
    Bern( "Bern" ),
    Luzern( "Luzern" ),
    Uri( "Uri" ),
    Schwyz( "Schwyz" ),
    Obwalden( "Obwalden" ),
    Nidwalden( "Nidwalden" ),
    Glarus( "Glarus" ),
    Zug( "Zug" ),
    Freiburg( "Freiburg" ),
    Solothurn( "Solothurn" ),
    BaselStadt( "BaselStadt" ),
    BaselLandschaft( "BaselLandschaft" ),
    Schaffhausen( "Schaffhausen" ),
    AppenzellAusserrhoden( "AppenzellAusserrhoden" ),
    AppenzellInnerrhoden( "AppenzellInnerrhoden" ),
    StGallen( "StGallen" ),
    Graubuenden( "Graubuenden" ),
    Aargau( "Aargau" ),
    Thurgau( "Thurgau" ),
    Tessin( "Tessin" ),
    Waadt( "Waadt" ),
    Wallis( "Wallis" ),
    Neuenburg( "Neuenburg" ),
    Genf( "Genf" ),
    Jura( "Jura" ),;
    private String i18nName;

    private HC_CH( String argI18nName ) {
        i18nName = argI18nName;
    }

    @Override
    public String getValue() {
        // Identical for all cantons: the country name in the default display locale plus "
        // (Beta)".
        return new Locale( "de", "ch" ).getDisplayCountry() + " (Beta)";
    }

    @Override
    public String getLabel() {
        return Messages.get( i18nName );
    }

    @Override
    public String getExtendedLabel() {
        // Unlike the single-region countries, the extended label keeps the canton: the translated
        // key followed by " (Beta)".
        return ( getLabel() + " (Beta)" );
    }
}
