/*
 * German federal states offered as holiday regions; HolidayCalendarOptions defaults to Berlin.
 * Labels are the stored literal names, not message keys, and neither the value nor the extended
 * label carries the beta suffix that the other region enums add.
 */
package com.selrenix.rest.mfdata.calendar;

import java.util.Locale;

public enum HC_DE implements LabeledValue {
    BadenWuerttemberg( "Baden-Württemberg" ),
    Bayern( "Bayern" ),
    Berlin( "Berlin" ),
    Brandenburg( "Brandenburg" ),
    Bremen( "Bremen" ),
    Hamburg( "Hamburg" ),
    Hessen( "Hessen" ),
    MecklenburgVorpommern( "Mecklenburg-Vorpommern" ),
    Niedersachsen( "Niedersachsen" ),
    NordrheinWestfalen( "Nordrhein-Westfalen" ),
    RheinlandPfalz( "Rheinland-Pfalz" ),
    Saarland( "Saarland" ),
    Sachsen( "Sachsen" ),
    SachsenAnhalt( "Sachsen-Anhalt" ),
    SchleswigHolstein( "Schleswig-Holstein" ),
    Thueringen( "Thueringen" ),
    ;
    private String oneSingleCountryName;

    private HC_DE( String argOneSingleCountryName ) {
        oneSingleCountryName = argOneSingleCountryName;
    }

    public String getValue() {
        // Country name in the default display locale, e.g. "Germany" under English, shared by all
        // states.
        return new Locale( "de", "de" ).getDisplayCountry();
    }

    public String getLabel() {
        return oneSingleCountryName;
    }

    @Override
    public String getExtendedLabel() {
        return getLabel();
    }
}
