/*
 * Runs NameParser on six sample names. For each it prints the input, the parsed NType formatted
 * back into one string, and a labelled breakdown of its parts, so each case shows how parse splits
 * that form.
 */
package com.selrenix.rest.contact;

import java.util.Iterator;

import net.sourceforge.cardme.vcard.types.NType;

public class NameDemo {

	public static void main(String [] args) {
		String n1="Lena Berger";
		NType t1=NameParser.parse(n1);
		System.out.println(n1);
		System.out.println(NameParser.format(t1));
		System.out.println(describe(t1));
		
		String n2="Lena Sophie Berger";
		NType t2=NameParser.parse(n2);
		System.out.println(n2);
		System.out.println(NameParser.format(t2));
		System.out.println(describe(t2));
		
		String n3="Lena Sophie Marie Berger-Schmidt";
		NType t3=NameParser.parse(n3);
		System.out.println(n3);
		System.out.println(NameParser.format(t3));
		System.out.println(describe(t3));
		
		// Each prefix here is followed by a space, so one is stripped per loop pass in text order.
		// The prefixes come out as "Dr." then "Frau", leaving given "Lena", additional "Sophie"
		// and family "Berger".
		String n4="Dr. Frau Lena Sophie Berger";
		NType t4=NameParser.parse(n4);
		System.out.println(n4);
		System.out.println(NameParser.format(t4));
		System.out.println(describe(t4));
		
		// "Dr." ends with a dot, so it is stripped even though no space follows it. " a.D." is
		// stripped as a suffix, and "Lena Sophie Berger" then splits at its last space.
		String n5="Dr.Lena Sophie Berger a.D.";
		NType t5=NameParser.parse(n5);
		System.out.println(n5);
		System.out.println(NameParser.format(t5));
		System.out.println(describe(t5));
		
		// The comma form: after "Dr." and "a.D." are removed, "Berger" becomes the family name.
		// "Lena-Sophie" has no whitespace, so it stays a single given name with no additional
		// names.
		String n6="Dr.Berger, Lena-Sophie a.D.";
		NType t6=NameParser.parse(n6);
		System.out.println(n6);
		System.out.println(NameParser.format(t6));
		System.out.println(describe(t6));
	}			
	
	public static String describe(NType t) {
		StringBuilder b=new StringBuilder();
		@SuppressWarnings("unchecked")
		Iterator<String> prefixes=t.getHonorificPrefixes().iterator();
		@SuppressWarnings("unchecked")
		Iterator<String> suffixes=t.getHonorificSuffixes().iterator();
		@SuppressWarnings("unchecked")
		Iterator<String> additionalNames=t.getAdditionalNames().iterator();
		while (prefixes.hasNext()) {
			b.append("Prefix: ").append(prefixes.next()).append("\n");
		}
		b.append("GivenName: ").append(t.getGivenName()).append("\n");
		while (additionalNames.hasNext()) {
			b.append("addName: ").append(additionalNames.next()).append("\n");
		}
		b.append("FamilyName: ").append(t.getFamilyName()).append("\n");
		while (suffixes.hasNext()) {
			b.append("Suffix: ").append(suffixes.next()).append("\n");
		}
		return b.toString();
	}
}
