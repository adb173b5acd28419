package com.selrenix.rest.util;

import com.google.common.base.Strings;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.serialization.SerializationException2;
import com.selrenix.tools.address.AddressParser;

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

/**
 * Helper class for converting between {@link Contact} and its VCard
 * representation.
 */
public class ContactVCard {

	/** Writer for converting {@link VCard}s to strings. */
	public static final VCardWriter vCardWriter = new VCardWriter();

	/** Engine for converting strings to {@link VCard}s. */
	public static final VCardEngine vCardEngine = new VCardEngine();


	static {
		// Every parseVCard call uses this shared engine, so this compatibility mode applies to all
		// parsing in the class.
		vCardEngine.setCompatibilityMode(CompatibilityMode.RFC2426);
	}

	
	public static final String ABUID_KEY = "X-ABUID";

	/** VCard extended property for high privacy. */
	public static final String PRIVACY_LEVEL_KEY = "X-PRIVACY-LEVEL";

	/** VCard extended value for High privacy (for {@link #PRIVACY_LEVEL_KEY}). */
	public static final String HIGH_PRIVACY_VALUE = "HIGH";
	
	/**
	 * Written by buildVCard for company contacts and matched case-insensitively, in both name and
	 * value, by isCompany.
	 */
	public static final String ABSHOW_AS_KEY = "X-ABShowAs";

	/**
	 * VCard extended value for Company (for {@link #ABSHOW_AS_KEY}).
	 */
	public static final String COMPANY_VALUE = "COMPANY";

	
	/**
	 * Converts the given Contact to a VCard string representation.
	 * 
	 * @param contact the contact to convert
	 * @return the VCard as string
	 * @throws VCardBuildException if the VCard string cannot be built
	 */
        public static String toVCardString(Contact contact)
        throws VCardBuildException {
		// Runs on the caller's own Contact object, before the VCard is built from it.
		ContactUtils.removeEmptyItems(contact);
		VCard vCard = buildVCard(contact);
		// The writer is one static instance, so setting the card and building the string must stay
		// paired with nothing in between.
		synchronized (vCardWriter) {
			vCardWriter.setVCard(vCard);
			return vCardWriter.buildVCardString();
		}
	}


	/**
	 * Builds a VCard from the given Contact.
	 */
	private static VCard buildVCard(Contact contact) {
		
		VCard vCard = new VCardImpl();
                // A company card takes its FN and ORG from the company name, and N from the person
                // name, where Contact(VCard) reads it back. A person card takes N and FN from the
                // person name and adds ORG only when a company name is present.
                if (contact.company) {
                        vCard.addExtendedType(new ExtendedType(ABSHOW_AS_KEY, COMPANY_VALUE));

                        vCard.setN(new NType(Strings.nullToEmpty(contact.personName)));
                        vCard.setFN(new FNType(Strings.nullToEmpty(contact.companyName)));
                        vCard.setName(new NameType(Strings.nullToEmpty(contact.personName)));
                        vCard.setOrg(new OrgType(Strings.nullToEmpty(contact.companyName)));
              } else {
                        vCard.setN(new NType(Strings.nullToEmpty(contact.personName)));
                        vCard.setFN(new FNType(Strings.nullToEmpty(contact.personName)));
                        vCard.setName(new NameType(Strings.nullToEmpty(contact.personName)));
                        if (! Strings.isNullOrEmpty(contact.companyName))
                           vCard.setOrg(new OrgType(Strings.nullToEmpty(contact.companyName)));
                }

		// isHighPrivacy reads this marker back; it matches the name exactly and the value ignoring
		// case.
		if (contact.sensitive) {
			vCard.addExtendedType(new ExtendedType(PRIVACY_LEVEL_KEY, HIGH_PRIVACY_VALUE));
		}

                // Counts only the items that get an X-ABLabel, so the first labelled item becomes
                // "item1" whatever its type.
                int extendedItemGroup = 0;
                
		for(ContactItem item : contact.items) {
			// Null or blank values are skipped before any group number is used.
			if (item.value == null || item.value.trim().isEmpty()) continue;
			// Item types not listed here add nothing to the VCard.
			switch (item.type) {
			case PHONE: {
				TelType tel = new TelType(item.value);
				// item.label must be a name that the parameter type's valueOf accepts.
				tel.addParam(TelParamType.valueOf(item.label));
                                extendedItemGroup = addItemLabel(item, tel, vCard, extendedItemGroup);
				vCard.addTel(tel);
			}
				break;
			case ADDRESS: {
				AdrType adr = new AdrType();
				AddressParser.parseInto(adr, item.value);
				adr.addParam(AdrParamType.valueOf(item.label));
                                extendedItemGroup = addItemLabel(item, adr, vCard, extendedItemGroup);
				vCard.addAdr(adr);
			}
				break;
			case EMAIL: {
				EmailType email = new EmailType(item.value);
				email.addParam(EmailParamType.valueOf(item.label));
                                extendedItemGroup = addItemLabel(item, email, vCard, extendedItemGroup);
				vCard.addEmail(email);
			}
				break;
			case URL: {
				UrlType url = new UrlType(item.value);
				url.addParam(UrlParamType.valueOf(item.label));
                                extendedItemGroup = addItemLabel(item, url, vCard, extendedItemGroup);
				vCard.addUrl(url);
			}
				break;
			// Notes take no type parameter, so item.label is not used here.
			case NOTE: {
				NoteType note = new NoteType(item.value);
                                extendedItemGroup = addItemLabel(item, note, vCard, extendedItemGroup);
				vCard.addNote(note);
			}
				break;
			}
		}
		
		return vCard;
	}


    /**
     * Adds an X-ABLabel for the item's extended label, grouping it with the
     * given type, and returns the updated group counter.
     */
    private static int addItemLabel(ContactItem item,
                                    AbstractVCardType type,
                                    VCard vCard,
                                    int aktgroup) {
        // Without an extended label, the property stays ungrouped and the counter is unchanged.
        if (item.extendedLabel == null)
            return aktgroup;

        ++aktgroup;
        ExtendedType extt
                = new ExtendedType("X-ABLabel", item.extendedLabel);
        // Giving the label and the property the same group ties them together, e.g. "item2.TEL"
        // and "item2.X-ABLabel".
        extt.setGroup("item" + aktgroup);
        type.setGroup("item" + aktgroup);
        vCard.addExtendedType(extt);

        return aktgroup;
    }

	/**
	 * @param vCardString VCard in its string representation
	 * @return the parsed VCard
	 */
	public static VCard parseVCard(String vCardString) {
		try {
			VCard vCard = vCardEngine.parse(vCardString);
			return vCard;
		} catch (IOException ex) {
			// I/O and parse failures are both wrapped in the same exception, which is unchecked
			// because parseVCard declares no throws.
			throw new SerializationException2("vcard not read sucessfully.", ex);
		} catch (VCardParseException ex) {
			throw new SerializationException2("vcard not read sucessfully.", ex);
		}
	}

	public static boolean isHighPrivacy(VCard vCard) {
		List eit = vCard.getExtendedTypes();
		if (eit != null) {
			for (Object o : eit) {
				// Every element of the extended-type list is assumed to be an ExtendedFeature.
				ExtendedFeature et = (ExtendedFeature)o;
				// The name is compared case-sensitively here, while isCompany ignores case. A null
				// list gives false.
				if (et.getExtendedName().equals(PRIVACY_LEVEL_KEY)
						&& et.getExtendedValue().equalsIgnoreCase(HIGH_PRIVACY_VALUE)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isCompany(VCard vCard) {
		List eit = vCard.getExtendedTypes();
		if (eit != null) {
			for (Object o : eit) {
				ExtendedFeature et = (ExtendedFeature)o;
				if (et.getExtendedName().equalsIgnoreCase(ABSHOW_AS_KEY)
						&& et.getExtendedValue().equalsIgnoreCase(COMPANY_VALUE)) {
					return true;
				}
			}
		}
		return false;
	}


}
