// Stand-in for the maker's tool library (not available): reads a written postal address into the parts of a
// vCard address (cardme's AdrType) and writes them back as text. vcard.AddressParser and format.AddressFormatter
// are the same under part 001's names.
package com.selrenix.tools.address;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.cardme.vcard.types.AdrType;

public class AddressParser {

	/** Country names and codes as written in addresses, each to the name shown. */
	private static final Map<String, String> COUNTRIES = new LinkedHashMap<>();
	static {
		String[][] table = { { "Deutschland", "germany", "de", "d", "ger", "brd" }, { "Österreich", "austria", "at", "a", "aut" },
				{ "Schweiz", "switzerland", "suisse", "ch" }, { "Frankreich", "france", "fr", "f" }, { "Italien", "italy", "italia", "it", "i" },
				{ "Niederlande", "netherlands", "nederland", "nl" }, { "Belgien", "belgium", "be", "b" }, { "Luxemburg", "luxembourg", "lu", "l" },
				{ "Dänemark", "denmark", "dk" }, { "Polen", "poland", "pl" }, { "Spanien", "spain", "españa", "es", "e" },
				{ "Großbritannien", "united kingdom", "great britain", "england", "uk", "gb" }, { "USA", "united states", "us" } };
		for (String[] names : table) {
			for (String name : names) {
				COUNTRIES.put(name.toLowerCase(), names[0]);
			}
		}
	}
	/** Postcode and city ("10115 Berlin", "D-10115 Berlin"), or city and postcode ("Berlin 10115"). */
	private static final Pattern CODE_CITY = Pattern.compile("^(?:([A-Za-z]{1,3})\\s*-\\s*)?(\\d{4,5})\\s+(\\D.*)$");
	private static final Pattern CITY_CODE = Pattern.compile("^(\\D+?),?\\s+(?:[A-Z]{2}\\s+)?(\\d{4,5}(?:-\\d{4})?)$");
	private static final Pattern PO_BOX = Pattern.compile("^(?:Postfach|Pf\\.|P\\.?\\s?O\\.?\\s?Box)\\s*(.+)$", Pattern.CASE_INSENSITIVE);
	/** A street with a house number at its end ("Hauptstr. 5", "Am Markt 12a") or start ("5 Main Street"). */
	private static final Pattern STREET = Pattern.compile("^(\\D+\\s\\d+\\s?[a-zA-Z]?(?:\\s?[-/]\\s?\\d+\\s?[a-zA-Z]?)?|\\d+[a-zA-Z]?,?\\s+\\D.*)$");

	/** The lines of text, with commas taken as line breaks, trimmed and without empty lines. */
	private static List<String> lines(String text) {
		List<String> lines = new ArrayList<>();
		for (String line : (text == null ? "" : text).split("[,;\\n\\r]+")) {
			line = line.trim().replaceAll("\\s+", " ");
			if (!line.isEmpty()) {
				lines.add(line);
			}
		}
		return lines;
	}

	/** The address on one line, its parts joined by ", ". */
	public static String normalize(String text) {
		return String.join(", ", lines(text));
	}

	private static String country(String name) {
		return name == null ? null : COUNTRIES.get(name.trim().toLowerCase().replaceAll("\\.$", ""));
	}

	/**
	 * Fills all parts of adr from text; parts not found are set to null. The line with the postcode
	 * and city is found first: the lines above it are the PO box, the street and, before the street,
	 * the extended address (c/o, company); the lines below it are the region and the country.
	 */
	public static void parse(AdrType adr, String text) {
		String box = null, extended = null, street = null, locality = null, region = null, code = null, country = null;
		List<String> lines = lines(text);
		if (!lines.isEmpty() && country(lines.get(lines.size() - 1)) != null) {
			country = country(lines.remove(lines.size() - 1));
		}
		int cityLine = -1;
		for (int i = lines.size() - 1; i >= 0 && cityLine < 0; i--) {
			Matcher m = CODE_CITY.matcher(lines.get(i));
			if (m.matches() && (m.group(1) == null || country(m.group(1)) != null)) {
				code = m.group(2);
				locality = m.group(3);
				if (country == null && m.group(1) != null) {
					country = country(m.group(1));
				}
				cityLine = i;
			} else if ((m = CITY_CODE.matcher(lines.get(i))).matches()) {
				locality = m.group(1);
				code = m.group(2);
				cityLine = i;
			}
		}
		if (cityLine < 0 && !lines.isEmpty()) {
			// no postcode: the last line names the city
			cityLine = lines.size() - 1;
			locality = lines.get(cityLine);
		}
		List<String> below = new ArrayList<>(lines.subList(cityLine + 1, lines.size()));
		if (!below.isEmpty()) {
			region = String.join(", ", below);
		}
		List<String> above = new ArrayList<>(lines.subList(0, Math.max(cityLine, 0)));
		for (int i = 0; i < above.size(); i++) {
			Matcher m = PO_BOX.matcher(above.get(i));
			if (m.matches()) {
				box = m.group(1);
				above.remove(i);
				break;
			}
		}
		int streetLine = above.size() - 1;
		for (int i = above.size() - 1; i >= 0; i--) {
			if (STREET.matcher(above.get(i)).matches()) {
				streetLine = i;
				break;
			}
		}
		if (streetLine >= 0) {
			street = String.join("\n", above.subList(streetLine, above.size()));
			if (streetLine > 0) {
				extended = String.join("\n", above.subList(0, streetLine));
			}
		}
		adr.setPostOfficeBox(box);
		adr.setExtendedAddress(extended);
		adr.setStreetAddress(street);
		adr.setLocality(locality);
		adr.setRegion(region);
		adr.setPostalCode(code);
		adr.setCountryName(country);
	}

	public static void parseInto(AdrType adr, String text) {
		parse(adr, text);
	}

	/** The country that text names, or that its postcode points to (a German one has five digits); "" if none. */
	public static String detectCountry(String text) {
		AdrType adr = new AdrType();
		parse(adr, text);
		return getCountry(adr);
	}

	/** The country of adr: its country name, else the one its postcode points to; "" if none. */
	public static String getCountry(AdrType adr) {
		String name = adr.getCountryName();
		if (name != null && !name.trim().isEmpty()) {
			return country(name) != null ? country(name) : name.trim();
		}
		String code = adr.getPostalCode();
		return code != null && code.trim().matches("\\d{5}") ? "Deutschland" : "";
	}

	public static String formatLand(AdrType adr) {
		return getCountry(adr);
	}

	/** The address as written: extended address, PO box, street, postcode and city, region, country, one a line. */
	public static String format(AdrType adr) {
		StringBuilder sb = new StringBuilder();
		String city = (nonEmpty(adr.getPostalCode()) ? adr.getPostalCode().trim() + " " : "") + (nonEmpty(adr.getLocality()) ? adr.getLocality().trim() : "");
		for (String part : new String[] { adr.getExtendedAddress(), nonEmpty(adr.getPostOfficeBox()) ? "Postfach " + adr.getPostOfficeBox().trim() : null,
				adr.getStreetAddress(), city, adr.getRegion(), adr.getCountryName() }) {
			if (nonEmpty(part)) {
				sb.append(sb.length() > 0 ? "\n" : "").append(part.trim());
			}
		}
		return sb.toString();
	}

	public static String formatAddress(AdrType adr) {
		return format(adr);
	}

	private static boolean nonEmpty(String s) {
		return s != null && !s.trim().isEmpty();
	}
}
