/*
 * Turns a Contact into vCard text and reads vCard text back, with checks for the markers it
 * writes. toVCardString prunes empty items, builds a card with buildCard, then serializes it
 * through the single shared writer under a lock. buildCard maps names and the company, sensitive
 * and holdDays flags to name fields and extended types. It then turns each non-blank item into an
 * address, phone, email, URL or note entry, and addItemGroup ties a custom label to that entry.
 * parseVCard uses the shared engine, which is set to RFC 2426 mode, and the three boolean checks
 * scan a parsed card's extended types.
 */
package com.selrenix.rest.contact;

import com.google.common.base.Strings;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.serialization.SerializationException;
import com.selrenix.tools.vcard.AddressParser;

import java.io.IOException;
import java.util.List;

import net.sourceforge.cardme.engine.VCardEngine;
import net.sourceforge.cardme.io.CompatibilityMode;
import net.sourceforge.cardme.io.VCardWriter;
import net.sourceforge.cardme.vcard.VCard;
import net.sourceforge.cardme.vcard.VCardImpl;
import net.sourceforge.cardme.vcard.exceptions.VCardBuildException;
import net.sourceforge.cardme.vcard.exceptions.VCardParseException;
import net.sourceforge.cardme.vcard.features.ExtendedFeature;
import net.sourceforge.cardme.vcard.types.AbstractVCardType;
import net.sourceforge.cardme.vcard.types.AdrType;
import net.sourceforge.cardme.vcard.types.EmailType;
import net.sourceforge.cardme.vcard.types.ExtendedType;
import net.sourceforge.cardme.vcard.types.FNType;
import net.sourceforge.cardme.vcard.types.NType;
import net.sourceforge.cardme.vcard.types.NameType;
import net.sourceforge.cardme.vcard.types.NoteType;
import net.sourceforge.cardme.vcard.types.OrgType;
import net.sourceforge.cardme.vcard.types.TelType;
import net.sourceforge.cardme.vcard.types.UrlType;
import net.sourceforge.cardme.vcard.types.params.AdrParamType;
import net.sourceforge.cardme.vcard.types.params.EmailParamType;
import net.sourceforge.cardme.vcard.types.params.TelParamType;
import net.sourceforge.cardme.vcard.types.params.UrlParamType;

/** Conversion of our Contact class to VCards, and VCard parsing and inspection. */
public class VCardConverter {

    /**
     * Shared by every toVCardString call and holds the card last set on it, so it is only used
     * inside a lock on itself.
     */
    public static final VCardWriter writer = new VCardWriter();
    public static final VCardEngine engine = new VCardEngine();

    static {
        // Runs once at class load, before any parseVCard call can use the engine.
        engine.setCompatibilityMode(CompatibilityMode.RFC2426);
    }

    public static String toVCardString(Contact contact) throws VCardBuildException {
        // Empty items are removed before building, so buildCard never sees them.
        ContactUtils.removeEmptyItems(contact);
        VCard vCard = buildCard(contact);
        // setVCard and buildVCardString must run as one step, because otherwise another thread
        // could swap the card between them.
        synchronized (writer) {
            writer.setVCard(vCard);
            return writer.buildVCardString();
        }
    }

    /**
     * The extended types written here use the same names and values that hasHighPrivacy,
     * hasHoldDays and isCompany look for, so a built card reports the same flags once parsed back.
     */
    private static VCard buildCard(Contact contact) {
        VCard vCard = new VCardImpl();

        // A company card uses the company name for FN and ORG and the person name for NAME. A
        // person card uses the person name for N, FN and NAME and adds ORG only when a company
        // name is present. Null names become empty strings.
        if (contact.company) {
            vCard.addExtendedType(new ExtendedType ("X-ABShowAs", "COMPANY"));
            // The company name is also used as the formatted name.
            vCard.setFN(new FNType(Strings.nullToEmpty(contact.companyName)));
            vCard.setName(new NameType(Strings.nullToEmpty(contact.personName)));
            vCard.setOrg(new OrgType(Strings.nullToEmpty(contact.companyName)));
        } else {
            vCard.setN(new NType(Strings.nullToEmpty(contact.personName)));
            vCard.setFN(new FNType(Strings.nullToEmpty(contact.personName)));
            vCard.setName(new NameType(Strings.nullToEmpty(contact.personName)));
            if (!Strings.isNullOrEmpty(contact.companyName)){
                vCard.setOrg(new OrgType(Strings.nullToEmpty(contact.companyName)));
            }
        }

        if (contact.sensitive) {
            vCard.addExtendedType(new ExtendedType ("X-PRIVACY-LEVEL", "HIGH"));
        }

        if (contact.holdDays) {
            vCard.addExtendedType(new ExtendedType ("X-HOLD-DAYS-COUNT", "COUNT"));
        }

        // Counts the label groups used so far. Each labelled item takes the next number, so groups
        // run item1, item2 and so on across all item types.
        int n = 0;
        for (ContactItem item : contact.items) {
            // Null or whitespace-only values are also skipped here, so such items produce no entry
            // and use up no group number.
            if (item.value == null || item.value.trim().isEmpty()) {
                continue;
            }
            switch (item.type) {
                case ADDRESS:
                    AdrType adr = new AdrType();
                    AddressParser.fillAddress(adr, item.value);
                    // The label must name a parameter constant of the matching type, since valueOf
                    // looks it up by name.
                    adr.addParam(AdrParamType.valueOf(item.label));
                    n = addItemGroup(item, adr, vCard, n);
                    vCard.addAdr(adr);
                    break;

                case PHONE:
                    TelType tel = new TelType(item.value);
                    tel.addParam(TelParamType.valueOf(item.label));
                    n = addItemGroup(item, tel, vCard, n);
                    vCard.addTel(tel);
                    break;

                case EMAIL:
                    EmailType email = new EmailType(item.value);
                    email.addParam(EmailParamType.valueOf(item.label));
                    n = addItemGroup(item, email, vCard, n);
                    vCard.addEmail(email);
                    break;

                case URL:
                    UrlType url = new UrlType(item.value);
                    url.addParam(UrlParamType.valueOf(item.label));
                    n = addItemGroup(item, url, vCard, n);
                    vCard.addUrl(url);
                    break;

                // Notes get no type parameter, only an optional label group.
                case NOTE:
                    NoteType note = new NoteType(item.value);
                    n = addItemGroup(item, note, vCard, n);
                    vCard.addNote(note);
            }

        }
        return vCard;
    }

    // Links the item to its custom label through a shared "itemN" group.
    private static int addItemGroup(ContactItem item, AbstractVCardType t, VCard vCard, int n) {
        // Items without a custom label get no group and leave n unchanged. For example, with n at
        // 2 a labelled phone gets group item3 on both its TEL and its X-ABLabel entry, and 3 is
        // returned.
        if (item.extendedLabel != null) {
            n++;
            ExtendedType lbl = new ExtendedType("X-ABLabel", item.extendedLabel);
            lbl.setGroup("item" + n);
            t.setGroup("item" + n);
            vCard.addExtendedType(lbl);
        }
        return n;
    }

    public static final String ABUID_EXTENDED_NAME = "X-ABUID";


    /**
     * Both kinds of read failure surface as the same SerializationException, with the original
     * cause kept.
     */
    public static VCard parseVCard(String vcf) {
        try {
            return engine.parse(vcf);
        } catch (IOException e) {
            throw new SerializationException("vcard not read sucessfully.", e);
        } catch (VCardParseException e) {
            throw new SerializationException("vcard not read sucessfully.", e);
        }
    }

    public static final String PRIVACY_LEVEL_NAME = "X-PRIVACY-LEVEL";
    public static final String PRIVACY_LEVEL_HIGH = "HIGH";
    public static final String HOLD_DAYS_COUNT_NAME = "X-HOLD-DAYS-COUNT";
    public static final String HOLD_DAYS_COUNT_VALUE = "COUNT";
    public static final String SHOW_AS_NAME = "X-ABShowAs";
    public static final String SHOW_AS_COMPANY = "COMPANY";


    /**
     * Returns false for a card without extended types. The name must match exactly, while the
     * value HIGH is matched ignoring case.
     */
    public static boolean hasHighPrivacy(VCard vCard) {
        List exts = vCard.getExtendedTypes();
        if (exts == null) {
            return false;
        }
        for (ExtendedFeature ext: (List<ExtendedFeature>) exts) {
            if (ext.getExtendedName().equals(PRIVACY_LEVEL_NAME) && ext.getExtendedValue().equalsIgnoreCase(PRIVACY_LEVEL_HIGH)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same scan as hasHighPrivacy: an exact name match and a case-insensitive COUNT
     * value.
     */
    public static boolean hasHoldDays(VCard vCard) {
        List exts = vCard.getExtendedTypes();
        if (exts == null) {
            return false;
        }
        for (ExtendedFeature ext: (List<ExtendedFeature>) exts) {
            if (ext.getExtendedName().equals(HOLD_DAYS_COUNT_NAME) && ext.getExtendedValue().equalsIgnoreCase(HOLD_DAYS_COUNT_VALUE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the other two checks, both the name and the value are compared ignoring case.
     */
    public static boolean isCompany(VCard vCard) {
        List exts = vCard.getExtendedTypes();
        if (exts == null) {
            return false;
        }
        for (ExtendedFeature ext: (List<ExtendedFeature>) exts) {
            if (ext.getExtendedName().equalsIgnoreCase(SHOW_AS_NAME)
                    && ext.getExtendedValue().equalsIgnoreCase(SHOW_AS_COMPANY)) {
                return true;
            }
        }
        return false;
    }

}
