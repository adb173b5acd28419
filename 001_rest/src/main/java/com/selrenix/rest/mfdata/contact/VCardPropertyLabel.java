/*
 * Pairs each contact label choice with a translation key and the cardme parameter type for its
 * vCard property. toString shows the translated name.
 */
package com.selrenix.rest.mfdata.contact;

import com.selrenix.rest.messages.Messages;

import net.sourceforge.cardme.vcard.types.params.AdrParamType;
import net.sourceforge.cardme.vcard.types.params.EmailParamType;
import net.sourceforge.cardme.vcard.types.params.TelParamType;
import net.sourceforge.cardme.vcard.types.params.UrlParamType;

public enum VCardPropertyLabel {

    // Email
    EMAIL_PRIVATE("Privat", EmailParamType.HOME),
    EMAIL_WORK("Arbeit", EmailParamType.WORK),
    EMAIL_OTHER("Sonstige", EmailParamType.OTHER),
    // Url
    URL_PRIVATE("Privat", UrlParamType.HOME),
    URL_WORK("Arbeit", UrlParamType.WORK),
    URL_OTHER("Sonstige", UrlParamType.OTHER),
    // Note
    NOTE_OTHER("Notiz", null),
    // Adr
    ADDRESS_PRIVATE("Privat", AdrParamType.HOME),
    ADDRESS_WORK("Arbeit", AdrParamType.WORK),
    ADDRESS_OTHER("Sonstige", AdrParamType.OTHER),
    // Tel
    PHONE_HOME("Privat", TelParamType.HOME),
    PHONE_WORK("Arbeit", TelParamType.WORK),
    PHONE_CELL("Handy", TelParamType.CELL),
    PHONE_FAX("Fax", TelParamType.FAX),
    PHONE_OTHER("Sonstige", TelParamType.OTHER);

    String i18nName;
    /**
     * Typed Object because it holds values of four different cardme parameter enums, or null;
     * callers must cast to the enum for the property kind.
     */
    Object parameterType;

    VCardPropertyLabel(String i18nName, Object parameterType) {
        this.i18nName = i18nName;
        this.parameterType = parameterType;
    }

    @Override
    public String toString() {
        // The stored name is a message key passed to Messages.translate, not the text shown to the
        // user.
        return Messages.translate(i18nName);
    }

    public Object getParameterType() {
        return parameterType;
    }
}
