/*
 * German states for holiday calendars, each holding a literal display name. Unlike the other
 * countries here, no " (Beta)" suffix is added: the heading is the platform's localised name for
 * region DE, and the short name is just the state name.
 */
package com.selrenix.rest.mfdata.calendar;

import java.util.Locale;

public enum HC_DE implements HolidayCalCountry {
	BadenWuerttemberg("Baden-Württemberg"),
	Bayern("Bayern"),
	Berlin("Berlin"),
	Brandenburg("Brandenburg"),
	Bremen("Bremen"),
	Hamburg("Hamburg"),
	Hessen("Hessen"),
	MecklenburgVorpommern("Mecklenburg-Vorpommern"),
	Niedersachsen("Niedersachsen"),
	NordrheinWestfalen("Nordrhein-Westfalen"),
	RheinlandPfalz("Rheinland-Pfalz"),
	Saarland("Saarland"),
	Sachsen("Sachsen"),
	SachsenAnhalt("Sachsen-Anhalt"),
	SchleswigHolstein("Schleswig-Holstein"),
	Thueringen("Thueringen");

	private String oneSingleCountryName;

	private HC_DE(String oneCountryNameI18n) {
		this.oneSingleCountryName = oneCountryNameI18n;
	}

	@Override
	public String getNameDisplayString() {
		String countryName = new Locale("de","de").getDisplayCountry();
		return countryName;
	}

	@Override
	public String getCountryDisplayString() {
		return oneSingleCountryName;
	}

	@Override
	public String getShortName() {
		// Example: BadenWuerttemberg gives "Baden-Württemberg" unchanged.
		return getCountryDisplayString();
	}

}
