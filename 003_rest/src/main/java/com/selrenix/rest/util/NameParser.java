package com.selrenix.rest.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.cardme.vcard.types.NType;

public class NameParser {

	/**
	 * Entries are tried in list order and the first match wins. Entries without a trailing "."
	 * must be followed by a space, so "Mr" does not match "Mrs Hirsch".
	 */
	static private List<String> HONORIFIC_PREFIXES = Arrays.asList("Herr", "Frau", "Hr.", "Fr.", "Frl.", "Dr.rer.nat.", "Dr.", "Prof.",
			"Dipl.-Ing.", "Dipl.Ing.", "Dr", "Prof", "Rev", "Gov", "Pres", "Atty", "Hon", "Mr", "Miss", "Ms", "Mrs", "M", "Mme", "Mlle", "Mle");
	/**
	 * A suffix only matches when a space comes before it.
	 */
	static private List<String> NAME_SUFFIXES = Arrays.asList("a.D.", "GmbH", "GbR");
	
        /**
         * Formats the name in the {@link NType} representation
         * to a simple name without fancy vcard formatting.
         * @param nf
         * @return the formatted name or null if nf == null
         */
	public static String formatName(NType nf){
		if (nf == null) return null;
		StringBuilder sb = new StringBuilder();
		Iterator<String> prefixes = nf.getHonorificPrefixes().iterator();
	
		while(prefixes.hasNext()){
			sb.append(prefixes.next()).append(" ");
		}
		if (nf.hasGivenName()) sb.append(nf.getGivenName()).append(" ");
		Iterator<String> addNames = nf.getAdditionalNames().iterator();
		while(addNames.hasNext()){
			sb.append(addNames.next()).append(" ");
		}
		if (nf.hasFamilyName()) sb.append(nf.getFamilyName()).append(" ");
		Iterator<String> suffixes = nf.getHonorificSuffixes().iterator();
		while(suffixes.hasNext()){
			sb.append(suffixes.next()).append(" ");
		}
		String s = sb.toString();
		while (s.contains("  ")) s = s.replaceAll("  ", " ");
		
		return s.trim();
	}

        /**
         * Parses the given name and tries to recognizes some standard schemes
         * given name,"family name" or "family name", given name or
         * 
         * given names, family name or family names, given name.
         * 
         * @param name The name as plain text
         * @return name as structured name
         */
	public static NType parseName(String name){
		boolean success;
		// name must not be null.
		name = name.trim();
		NType nf = new NType();
		StringBuilder sb = new StringBuilder(name);
		
		// Repeats until nothing matches, so "Dr. Frau Anna Hirsch" gives the two prefixes "Dr."
		// and "Frau". Prefixes are stripped before suffixes.
		do{
			success = stripPrefixes(sb, nf);
		} while(success);
		do{
			success = stripSuffixes(sb, nf);
		} while(success);
		
		name = sb.toString().trim();
		
		String notFamilyNames = "";
		
		// "Hirsch, Anna-Katharina" gives the family name "Hirsch" and the given name
		// "Anna-Katharina".
		int commaPos = name.indexOf(",");
		if (commaPos >= 0){
			nf.setFamilyName(name.substring(0, commaPos));
			notFamilyNames = name.substring(commaPos+1).trim();
		} else {
			// Without a comma the last word is the family name: "Anna Katharina Hirsch" gives
			// family "Hirsch", given "Anna" and additional "Katharina".
			int lastSpacePos = name.lastIndexOf(" ");
			if (lastSpacePos >= 0){
				nf.setFamilyName(name.substring(lastSpacePos+1).trim());
				notFamilyNames = name.substring(0, lastSpacePos).trim();
			} else {
				// A single word becomes the family name, and no given name is set.
				nf.setFamilyName(name);
			}
		}
		if (! notFamilyNames.isEmpty()){
			// Splits on runs of whitespace, so two adjacent spaces yield no empty additional name.
			String[] notFamilyNamesSplit = notFamilyNames.split("[\\p{Space}]+");
			nf.setGivenName(notFamilyNamesSplit[0]);
			for (int i=1; i< notFamilyNamesSplit.length; i++){
				nf.addAdditionalName(notFamilyNamesSplit[i]);
			}
		}
		return nf;
	}

        /**
         * Strips HONORIFIC_PREFIXES from <em>name</em> and adds
         * them to nf.
         * @param name
         * @param nf
         * @return true if a prefix was removed from name
         */
	private static boolean stripPrefixes(StringBuilder name, NType nf){
		for (String prefix : HONORIFIC_PREFIXES){
			// The following space is deleted together with the prefix.
			if (name.toString().startsWith(prefix + " ")){
				nf.addHonorificPrefix(prefix);
				name.delete(0, prefix.length()+1);
				return true;
			} else if (prefix.endsWith(".") && name.toString().startsWith(prefix)){
				nf.addHonorificPrefix(prefix);
				name.delete(0, prefix.length());
				return true;
			} 
		}
		return false;
	}
        /**
         * Strips NAME_SUFFIXES from <em>name</em> and adds
         * them to nf.
         * @param name
         * @param nf
         * @return true if a suffix was removed from name
         */
	private static boolean stripSuffixes(StringBuilder name, NType nf){
		for (String suffix : NAME_SUFFIXES){
			if (name.toString().endsWith(" "+suffix)){
				nf.addHonorificSuffix(suffix);
				// The suffix is deleted together with the space before it, so a further suffix
				// can match on the next pass.
				name.delete(name.length()- suffix.length() - 1, name.length());
				return true;
			} 
		}
		return false;
	}
}
