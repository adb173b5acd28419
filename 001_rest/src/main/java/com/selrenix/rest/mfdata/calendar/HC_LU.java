/*
 * Luxembourg as a single all-regions holiday-calendar entry; its label is resolved by message key,
 * and the short name repeats the localised heading for LU with " (Beta)".
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.messages.Messages;

import java.util.Locale;

public enum HC_LU implements HolidayCalCountry {
	alleRegionen("alleRegionen"),
	;

	private final String i18nName;

	private HC_LU(String i18nName) {
		this.i18nName = i18nName;
	}

	@Override
	public String getNameDisplayString() {
		String countryName = new Locale("fr","lu").getDisplayCountry();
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
