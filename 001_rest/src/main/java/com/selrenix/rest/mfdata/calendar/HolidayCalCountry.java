/*
 * Naming contract the HC_ country enums implement: country heading, region label and short name.
 */
package com.selrenix.rest.mfdata.calendar;

public interface HolidayCalCountry {
	public String getNameDisplayString();
	public String getCountryDisplayString();

	String getShortName();
}
