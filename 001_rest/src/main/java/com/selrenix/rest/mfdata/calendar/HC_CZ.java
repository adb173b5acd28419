/*
 * The Czech Republic as a single all-regions holiday-calendar entry; the region label comes from
 * message resources and the short name equals the localised country name for CZ plus " (Beta)".
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.messages.Messages;

import java.util.Locale;

public enum HC_CZ implements HolidayCalCountry {
	alleRegionen("alleRegionen");

	private String i18nName;

	private HC_CZ(String i18nName) {
		this.i18nName = i18nName;
	}

	@Override
	public String getNameDisplayString() {
		String countryName = new Locale("cz","cz").getDisplayCountry();
		countryName += " (Beta)";
		return countryName;
	}

	@Override
	public String getCountryDisplayString() {
		return Messages.getString(i18nName);
	}

	@Override
	public String getShortName() {
		return getNameDisplayString();
	}
}
