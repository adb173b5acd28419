/*
 * Runs a few sample names through NameParser.parseName and prints, for each, the raw input, the
 * name rebuilt by NameParser.formatName and a field-by-field listing from describe, so parser
 * output can be checked by eye.
 */
package com.selrenix.rest.util;

import java.util.Iterator;

import net.sourceforge.cardme.vcard.types.NType;

public class NameDemo {
	
	
	public static void main(String[] args){
		
		String name = "Anna Hirsch";
		NType nf = NameParser.parseName(name);
		System.out.println(name);
		System.out.println(NameParser.formatName(nf));
		System.out.println(describe(nf));
		
		name = "Anna Katharina Hirsch";
		nf = NameParser.parseName(name);
		System.out.println(name);
		System.out.println(NameParser.formatName(nf));
		System.out.println(describe(nf));
		
		name = "Anna Katharina Karenina Hirsch-M\u00fcller";
		nf = NameParser.parseName(name);
		System.out.println(name);
		System.out.println(NameParser.formatName(nf));
		System.out.println(describe(nf));
		
		// Prefixes are stripped one per pass in list order: "Dr. " goes first, then "Frau ",
		// leaving "Anna Katharina Hirsch", so Hirsch is the family name, Anna the given name and
		// Katharina an additional name.
		name = "Dr. Frau Anna Katharina Hirsch";
		nf = NameParser.parseName(name);
		System.out.println(name);
		System.out.println(NameParser.formatName(nf));
		System.out.println(describe(nf));

		name = "Dr.Anna Katharina Hirsch a.D.";
		nf = NameParser.parseName(name);
		System.out.println(name);
		System.out.println(NameParser.formatName(nf));
		System.out.println(describe(nf));

		// "Dr." is removed even with no space after it and " a.D." is stripped as a suffix,
		// leaving "Hirsch, Anna-Katharina"; the comma makes Hirsch the family name and
		// Anna-Katharina the single given name.
		name = "Dr.Hirsch, Anna-Katharina a.D.";
		nf = NameParser.parseName(name);
		System.out.println(name);
		System.out.println(NameParser.formatName(nf));
		System.out.println(describe(nf));

		
		
	}

	/**
	 * Lists the fields in the same order formatName joins them, one labelled line each.
	 */
	public static String describe(NType nf){
		StringBuilder sb = new StringBuilder();
		Iterator<String> prefixes = nf.getHonorificPrefixes().iterator();
		Iterator<String> suffixes = nf.getHonorificSuffixes().iterator();
		Iterator<String> addNames = nf.getAdditionalNames().iterator();
		
		while(prefixes.hasNext()){
			sb.append("Prefix: ").append(prefixes.next()).append("\n");
		}	
		sb.append("GivenName: ").append(nf.getGivenName()).append("\n");
			
		while(addNames.hasNext()){
			sb.append("addName: ").append(addNames.next()).append("\n");
		}
		sb.append("FamilyName: ").append(nf.getFamilyName()).append("\n");
		while(suffixes.hasNext()){
			sb.append("Suffix: ").append(suffixes.next()).append("\n");
		}
		
		return sb.toString();
		
	}
}
