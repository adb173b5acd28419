/*
 * Regions under the United Kingdom heading for holiday calendars, each with a literal English
 * name. The heading is Locale.UK's display country plus " (Beta)", and the short name adds the
 * suffix to the region, e.g. IsleOfMan gives "Isle of Man (Beta)".
 */
package com.selrenix.rest.mfdata.calendar;

import java.util.Locale;

public enum HC_UK implements HolidayCalCountry {
	Alderney("Alderney"),
	England("England"),
	Guernsey("Guernsey"),
	IsleOfMan("Isle of Man"),
	Jersey("Jersey"),
	NordIrland("Northern Ireland"),
	Schottland("Scotland"),
	Wales("Wales");

	private final String singleCountryName;

	private HC_UK(String singleCountryName) {
		this.singleCountryName = singleCountryName;
	}

	@Override
	public String getNameDisplayString() {
		String countryName = Locale.UK.getDisplayCountry();
		countryName += " (Beta)";
		return countryName;
	}

	@Override
	public String getCountryDisplayString() {
		return singleCountryName;
	}

	@Override
	public String getShortName() {
		return getCountryDisplayString() + " (Beta)"; //$NON-NLS-1$
	}
}
