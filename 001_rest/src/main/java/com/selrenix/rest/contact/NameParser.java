/*
 * Splits a free-form personal name into vCard N parts and joins them back together. parse peels
 * known honorifics off the front and back, then takes the family name from before a comma or from
 * the last word. The remaining words become the given name plus additional names. format writes
 * them in prefix, given, additional, family, suffix order.
 */
package com.selrenix.rest.contact;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.cardme.vcard.types.NType;

public class NameParser {
	
	/**
	 * The first match in list order wins. "Dr.rer.nat." must come before "Dr.", or "Dr." would
	 * claim its start.
	 */
	private static List<String> PREFIXES=Arrays.asList("Herr", "Frau", "Hr.","Fr.", "Frl.", "Dr.rer.nat.", "Dr.","Prof.","Dipl.-Ing.","Dipl.Ing.", "Dr", "Prof", "Rev", "Gov", "Pres", "Atty", "Hon", "Mr", "Miss", "Ms", "Mrs", "M", "Mme", "Mlle", "Mle");
	private static List<String> SUFFIXES=Arrays.asList("a.D.", "GmbH", "GbR");
	
	public static String format(NType t) {
		if (t==null) return null;
		StringBuilder b=new StringBuilder();

		@SuppressWarnings("unchecked")
		Iterator<String> prefixes=t.getHonorificPrefixes().iterator();
		while (prefixes.hasNext()) {
			b.append(prefixes.next()).append(" ");
		}
		if (t.hasGivenName()) {
			b.append(t.getGivenName()).append(" ");
		}
		@SuppressWarnings("unchecked")
		Iterator<String> additionalNames=t.getAdditionalNames().iterator();
		while (additionalNames.hasNext()) {
			b.append(additionalNames.next()).append(" ");
		}
		if (t.hasFamilyName()) {
			b.append(t.getFamilyName()).append(" ");
		}
		@SuppressWarnings("unchecked")
		Iterator<String> suffixes=t.getHonorificSuffixes().iterator();
		while (suffixes.hasNext()) {
			b.append(suffixes.next()).append(" ");
		}
		String name=b.toString();
		while (name.contains("  ")) name=name.replaceAll("  ", " ");
		return name.trim();
	}
	
	public static NType parse(String name) {
		name=name.trim();
		NType t=new NType();
		StringBuilder b=new StringBuilder(name);
		while (stripPrefix(b, t));
		while (stripSuffix(b, t));
		String remaining=b.toString().trim();
		
		String names="";
		// "given additional family"
		// "family, given additional"
		int i=remaining.indexOf(",");
		if (i>=0) {
			String family=remaining.substring(0, i);
			t.setFamilyName(family);
			names=remaining.substring(i+1).trim();
		}
		else {
			// Without a comma, "Lena Sophie Berger" gives family "Berger" and names "Lena Sophie".
			i=remaining.lastIndexOf(" ");
			if (i>=0) {
				String family=remaining.substring(i+1).trim();
				t.setFamilyName(family);
				names=remaining.substring(0, i).trim();
			}
			else {
				// A single word becomes the family name, and no given name is set.
				t.setFamilyName(remaining);
			}
		}
		if (!names.isEmpty()) {
			String [] givenNames=names.split("[\\p{Space}]+");
			t.setGivenName(givenNames[0]);
			for (int j=1; j<givenNames.length; j++) {
				t.addAdditionalName(givenNames[j]);
			}
		}
		return t;
	}
	
	private static boolean stripPrefix(StringBuilder b, NType t) {
		for (String prefix: PREFIXES) {
			// A prefix followed by a space is removed along with that space. A prefix ending in a
			// dot may also be glued to the name, so "Dr.Lena" leaves "Lena".
			if (b.toString().startsWith(prefix+" ")) {
				t.addHonorificPrefix(prefix);
				b.delete(0, prefix.length()+1);
				return true;
			}
			else if (prefix.endsWith(".") && b.toString().startsWith(prefix)) {
				t.addHonorificPrefix(prefix);
				b.delete(0, prefix.length());
				return true;
			}
		}
		return false;
	}
	
	private static boolean stripSuffix(StringBuilder b, NType t) {
		for (String suffix: SUFFIXES) {
			if (b.toString().endsWith(" "+suffix)) {
				t.addHonorificSuffix(suffix);
				// The space before the suffix is deleted with it, so a further suffix can match.
				b.delete(b.length()-suffix.length()-1, b.length());
				return true;
			}
		}
		return false;
	}
}
