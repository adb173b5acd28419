/*
 * Belgium as a single all-regions holiday-calendar entry. The region label is looked up in message
 * resources by key, while heading and short name are both the localised country name for BE plus "
 * (Beta)".
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.messages.Messages;

import java.util.Locale;

@SuppressWarnings("nls")
public enum HC_BE implements HolidayCalCountry {
	alleRegionen("alleRegionen");

	private String i18nName;

	private HC_BE(String i18nName) {
		this.i18nName = i18nName;
	}

	@Override
	public String getNameDisplayString() {
		String countryName = new Locale("fr","be").getDisplayCountry();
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
