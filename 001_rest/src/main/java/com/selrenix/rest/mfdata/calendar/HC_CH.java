/*
 * Swiss cantons for holiday calendars. Unlike HC_AT, each constant stores a message key, so the
 * canton label shown is whatever Messages returns for that key. The heading is the localised
 * country name for region CH, in the default display locale, plus " (Beta)".
 */
package com.selrenix.rest.mfdata.calendar;

import com.selrenix.rest.messages.Messages;

import java.util.Locale;

public enum HC_CH implements HolidayCalCountry {
	Zuerich("Zuerich"),
	Bern("Bern"),
	Luzern("Luzern"),
	Uri("Uri"),
	Schwyz("Schwyz"),
	Obwalden("Obwalden"),
	Nidwalden("Nidwalden"),
	Glarus("Glarus"),
	Zug("Zug"),
	Freiburg("Freiburg"),
	Solothurn("Solothurn"),
	BaselStadt("BaselStadt"),
	BaselLandschaft("BaselLandschaft"),
	Schaffhausen("Schaffhausen"),
	AppenzellAusserrhoden("AppenzellAusserrhoden"),
	AppenzellInnerrhoden("AppenzellInnerrhoden"),
	StGallen("StGallen"),
	Graubuenden("Graubuenden"),
	Aargau("Aargau"),
	Thurgau("Thurgau"),
	Tessin("Tessin"),
	Waadt("Waadt"),
	Wallis("Wallis"),
	Neuenburg("Neuenburg"),
	Genf("Genf"),
	Jura("Jura");

	private String i18nName;

	private HC_CH(String i18nName) {
		this.i18nName = i18nName;
	}

	@Override
	public String getNameDisplayString() {
		String countryName = new Locale("de","ch").getDisplayCountry();
		countryName += " (Beta)";
		return countryName;
	}

	@Override
	public String getCountryDisplayString() {
		return Messages.getString(i18nName);
	}

	@Override
	public String getShortName() {
		// Example: Zug yields the label resolved for key Zug followed by " (Beta)", not the
		// country heading.
		return getCountryDisplayString() + " (Beta)"; //$NON-NLS-1$
	}

}
