/*
 * Choices for labelling contact fields, each pairing a message key that is resolved through
 * Messages with the matching cardme parameter type, or with null for notes. toString returns the
 * translated text. getParameterType returns the parameter as an Object because email, URL, address
 * and phone each use a different parameter type.
 */
package com.selrenix.rest.mfdata.contact;

import com.selrenix.rest.i18n.Messages;

import net.sourceforge.cardme.vcard.types.params.AdrParamType;
import net.sourceforge.cardme.vcard.types.params.EmailParamType;
import net.sourceforge.cardme.vcard.types.params.TelParamType;
import net.sourceforge.cardme.vcard.types.params.UrlParamType;

public enum VCardPropertyLabel {
	
	EMAIL_PRIVATE ("Privat", EmailParamType.HOME),
	EMAIL_WORK ("Arbeit", EmailParamType.WORK),
	EMAIL_OTHER ("Sonstige", EmailParamType.OTHER),
	
	URL_PRIVATE ("Privat", UrlParamType.HOME),
	URL_WORK ("Arbeit", UrlParamType.WORK),
	URL_OTHER ("Sonstige", UrlParamType.OTHER),
	
	NOTE_OTHER ("Notiz", null),
	
	ADDRESS_PRIVATE ("Privat", AdrParamType.HOME),
	ADDRESS_WORK ("Arbeit", AdrParamType.WORK),
	ADDRESS_OTHER ("Sonstige", AdrParamType.OTHER),
	
	PHONE_HOME ("Privat", TelParamType.HOME),
	PHONE_WORK ("Arbeit", TelParamType.WORK),
	PHONE_CELL ("Handy", TelParamType.CELL),
	PHONE_FAX ("Fax", TelParamType.FAX),
	PHONE_OTHER ("Sonstige", TelParamType.OTHER);
	
	String i18nName;
	/**
	 * Null only for NOTE_OTHER, so callers of getParameterType must handle null.
	 */
	Object parameterType;
	
	private VCardPropertyLabel(String i18nName, Object internalString) {
		this.i18nName = i18nName;
		this.parameterType = internalString;
	}

	@Override
	public String toString() {
		return Messages.get(i18nName);
	}
	
	public Object getParameterType() {
		return parameterType;
	}
	
}
