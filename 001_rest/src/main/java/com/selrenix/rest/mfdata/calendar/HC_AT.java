/*
 * Austrian regions for holiday calendars, each holding a literal display name. The heading is the
 * platform's localised name for region AT plus " (Beta)", and the short name adds that suffix to
 * the region, e.g. Tirol gives "Tirol (Beta)".
 */
package com.selrenix.rest.mfdata.calendar;

import java.util.Locale;

public enum HC_AT implements HolidayCalCountry {
	Burgenland("Burgenland"),
	Kaernten("Kärnten"),
	Niederoesterreich("Niederösterreich"),
	Oberoesterreich("Oberösterreich"),
	LandSalzburg("Salzburg"),
	Steiermark("Steiermark"),
	Tirol("Tirol"),
	Voralberg("Voralberg"),
	Wien("Wien"),
	;

	private String singleName;

	private HC_AT(String singleCountryName) {
		this.singleName = singleCountryName;
	}

	@Override
	public String getNameDisplayString() {
		String countryName = new Locale("de","at").getDisplayCountry();
		countryName += " (Beta)";
		return countryName;
	}

	@Override
	public String getCountryDisplayString() {
		return singleName;
	}

	@Override
	public String getShortName() {
		return getCountryDisplayString() + " (Beta)";
	}
}
