/*
 * A contact, either a person or a company, holding two names, a list of typed ContactItems,
 * privacy and company flags, an optional photo, and a BlockingTimesCalendar whose contact field
 * points back to it. It is built either from a name or by reading a cardme VCard, which turns
 * names, addresses, phones, emails, URLs and notes into ContactItems labelled HOME, WORK, CELL,
 * FAX, OTHER or a parameter type. matchScore rates a query against the main name, then the other
 * name, then the item values, and match maps that score to a SearchResult. Display and search text
 * come from ContactUtils.
 */
package com.selrenix.rest.mfdata.contact;

import com.google.common.base.Strings;
import com.selrenix.rest.mfdata.calendar.BlockingTimesCalendar;
import com.selrenix.rest.named.Named;
import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.search.SearchMatcher;
import com.selrenix.rest.search.SearchResult;
import com.selrenix.rest.util.ContactUtils;
import com.selrenix.rest.util.ContactVCard;
import com.selrenix.rest.util.NameParser;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.vcard.AddressParser;

import java.awt.Color;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sourceforge.cardme.vcard.VCard;
import net.sourceforge.cardme.vcard.features.NoteFeature;
import net.sourceforge.cardme.vcard.types.AbstractVCardType;
import net.sourceforge.cardme.vcard.types.AdrType;
import net.sourceforge.cardme.vcard.types.EmailType;
import net.sourceforge.cardme.vcard.types.ExtendedType;
import net.sourceforge.cardme.vcard.types.NType;
import net.sourceforge.cardme.vcard.types.NoteType;
import net.sourceforge.cardme.vcard.types.TelType;
import net.sourceforge.cardme.vcard.types.UrlType;
import net.sourceforge.cardme.vcard.types.params.AdrParamType;
import net.sourceforge.cardme.vcard.types.params.EmailParamType;
import net.sourceforge.cardme.vcard.types.params.TelParamType;
import net.sourceforge.cardme.vcard.types.params.UrlParamType;

public class  Contact extends AutoSeriFuzData implements Named, SearchMatcher{
	
	/**
	 * Its contact field is set to this object by linkBlockingTimes, which the name and VCard
	 * constructors call but the no-argument constructor does not.
	 */
	public BlockingTimesCalendar blockingTimes;
	public String personName;
	public String companyName;
	
	public List<ContactItem> items;
	
	public boolean sensitive;
	public boolean holdDays;
	public boolean company;
	/**
	 * The photo the contact editor shows, a PNG in Base64, or null.
	 */
	public String photo;

	/**
	 * companyName starts as null while personName starts as empty, and the blocking-times
	 * back-link is not yet set here.
	 */
	public Contact() {
		blockingTimes = new BlockingTimesCalendar();
		personName = "";
		companyName = null;
		items = new ArrayList<>();
		sensitive = false;
		company = false;
	}
	
	public Contact(String name){
		this();
		initialize(name, false);
	}
	
	public Contact(String name, boolean company){
		this();
		initialize(name, company);
	}
	
	/**
	 * name must be non-null because it is trimmed; only the name that matches the company flag is
	 * set, and the blocking-times colour is fixed to RGB (222, 0, 0).
	 */
	protected final void initialize(String name, boolean company){
		if (company) {
			companyName = name.trim();
		} else {
			personName = name.trim();
		}
		this.company = company;
		linkBlockingTimes();
		blockingTimes.color = new Color(222, 0 ,0);
	}

	public Contact(VCard vCard) {
		this();
		
		// Determine if contact is sensitive
		sensitive = ContactVCard.isHighPrivacy(vCard);
		
		// Determine if contact is company or person
		company = ContactVCard.isCompany(vCard);
		
		// Add names
		if (company) {
			// Company
			if ( vCard.hasOrg()) companyName = vCard.getOrg().getOrgName();
			// A company without an ORG name falls back to a non-empty formatted name, while the
			// structured N name still fills personName.
			if (companyName == null) {
				String formattedName = vCard.getFN() != null ? vCard.getFN().getFormattedName() : null;
				if (!Strings.isNullOrEmpty(formattedName)) companyName = formattedName;
			}
			NType nameFeature = vCard.getN();
			if (nameFeature != null) {
				personName = NameParser.formatName(nameFeature);
			}
		} else {
			// Private
			String formattedName = vCard.getFN() != null ? vCard.getFN().getFormattedName() : null;
			// A person prefers the formatted name and uses the structured N only when FN is
			// missing or empty; the ORG name, if any, becomes companyName.
			if (!Strings.isNullOrEmpty(formattedName)) {
				personName = formattedName;
			} else {
				NType nameFeature = vCard.getN();
				if (nameFeature != null) {
					personName = NameParser.formatName(nameFeature);
				}
			}
			if (vCard.hasOrg()) {
				companyName = vCard.getOrg().getOrgName();
			}
		}

		// Add addresses
		List<AdrType> addresses = vCard.getAdrs();
		if (addresses != null) {
			for (AdrType adr : addresses) {
				String value = AddressParser.format(adr);
				String label = null;
				// WORK wins over HOME when both are present; otherwise the first parameter's type
				// becomes the label, and an address with no parameters gets a null label.
				if (adr.containsParam(AdrParamType.WORK)) {
					label = ContactItem.WORK;
				} else if (adr.containsParam(AdrParamType.HOME)) {
					label = ContactItem.HOME;
				} else {
					List<AdrParamType> addressParameterTypes = adr.getParams();
					if (addressParameterTypes != null && !addressParameterTypes.isEmpty()) {
						label = addressParameterTypes.get(0).getType();
					}
				} 
				// Empty formatted addresses are dropped; every item type below applies the same
				// check, so items read from a vCard never have a null or empty value.
				if (!Strings.isNullOrEmpty(value)) {
					ContactItem newItem = new ContactItem(ContactFieldType.ADDRESS, label, value);
					items.add(newItem);
				}
			}
		}

		// Add telephones
		List<ExtendedType> extendedTypes = vCard.getExtendedTypes();
		// Read once and searched for each phone, email and URL by shared group name.
		List<TelType> telephones = vCard.getTels();
		if (telephones != null) {
			for (TelType tel : telephones) {
				String value = tel.getTelephone();
				String label = null;
				String extendedlabel = null;
				ExtendedType ext = findExtendedType(extendedTypes, tel);
				// An extended type in the same group supplies a custom label: the label becomes
				// OTHER and the extended value goes into extendedLabel, taking precedence over
				// WORK, HOME, CELL or FAX.
				if (ext != null && ext.getExtendedValue() != null) {
					label = ContactItem.OTHER;
					extendedlabel = ext.getExtendedValue();
				} else if (tel.containsParam(TelParamType.WORK)) {
					label = ContactItem.WORK;
				} else if (tel.containsParam(TelParamType.HOME)) {
					label = ContactItem.HOME;
				} else if (tel.containsParam(TelParamType.CELL)) {
					label = ContactItem.CELL;
				} else if (tel.containsParam(TelParamType.FAX)) {
					label = ContactItem.FAX;
				} else {
					List<TelParamType> telParamterTypes = tel.getParams();
					if (telParamterTypes != null && !telParamterTypes.isEmpty()) {
						label = telParamterTypes.get(0).getType();
					}
				}
				if (!Strings.isNullOrEmpty(value)) {
					ContactItem newItem = new ContactItem(ContactFieldType.PHONE, label, value, extendedlabel);
					items.add(newItem);
				}
			}
		}

		// Add emails
		List<EmailType> emails = vCard.getEmails();
		if (emails != null) {
			for (EmailType emailfeat : emails) {
				String value = emailfeat.getEmail();
				String label = null;
				String extendedlabel = null;
				ExtendedType ext = findExtendedType(extendedTypes, emailfeat);
				if (ext != null && ext.getExtendedValue() != null) {
					label = ContactItem.OTHER;
					extendedlabel = ext.getExtendedValue();
				} else if (emailfeat.containsParam(EmailParamType.WORK)) {
					label = ContactItem.WORK;
				} else if (emailfeat.containsParam(EmailParamType.HOME)) {
					label = ContactItem.HOME;
				} else {
					List<EmailParamType> parTypes = emailfeat.getParams();
					if (parTypes != null && !parTypes.isEmpty()) {
						label = parTypes.get(0).getType();
					}
				}
				if (!Strings.isNullOrEmpty(value)) {
					ContactItem newItem = new ContactItem(ContactFieldType.EMAIL, label, value, extendedlabel);
					items.add(newItem);
				}
			}
		}

		// Add urls
		List<UrlType> urls = vCard.getUrls();
		if (urls != null) {
			for (UrlType urlfeat : urls) {
				URL eurl = urlfeat.getUrl();
				// Falls back to the raw text whenever getUrl returns null.
				String value = (eurl != null) ? eurl.toExternalForm() : urlfeat.getRawUrl();
				String label = null;
				String extendedlabel = null;
				ExtendedType ext = findExtendedType(extendedTypes, urlfeat);
				if (ext != null && ext.getExtendedValue() != null) {
					label = ContactItem.OTHER;
					extendedlabel = ext.getExtendedValue();
				} else if (urlfeat.containsParam(UrlParamType.WORK)) {
					label = ContactItem.WORK;
				} else if (urlfeat.containsParam(UrlParamType.HOME)) {
					label = ContactItem.HOME;
				} else {
					// Unlike addresses, phones and emails, a URL without parameters gets OTHER
					// instead of a null label.
					label = ContactItem.OTHER;
					List<UrlParamType> parTypes = urlfeat.getParams();
					if (parTypes != null && !parTypes.isEmpty()) {
						label = parTypes.get(0).getType();
					}
				}
				if (!Strings.isNullOrEmpty(value)) {
					ContactItem newItem = new ContactItem(ContactFieldType.URL, label, value, extendedlabel);
					items.add(newItem);
				}
			}
		}

		// Add notes
		List<NoteType> notes = vCard.getNotes();
		if (notes != null) {
			for (NoteFeature notefeat : notes) {
				String value = notefeat.getNote();
				// Every note gets the label OTHER, whatever its vCard parameters.
				String label = ContactItem.OTHER;
				if (!Strings.isNullOrEmpty(value)) {
					ContactItem newItem = new ContactItem(ContactFieldType.NOTE, label, value);
					items.add(newItem);
				}
			}
		}


		// Called last, so the back-link is in place once construction finishes; the colour that
		// initialize sets is not applied on this path.
		linkBlockingTimes();
	}

	public final void linkBlockingTimes(){
		blockingTimes.contact=this;
	}

	@Override
	public String toString(){
	 return ContactUtils.getDisplayName(this);
	}

	/**
	 * Matches by vCard group, ignoring case, so a phone in group item1 pairs with an extended type
	 * in group ITEM1. Returns the first such type, or null when the list is null or empty, argType
	 * is null, or either group is missing.
	 */
	public static ExtendedType findExtendedType(List<ExtendedType> types,  AbstractVCardType argType) {
		if (types != null && !types.isEmpty()) {
			for (ExtendedType t : types) {
				if (argType != null && argType.getGroup() != null && t.getGroup() != null) 
				if (argType.getGroup().equalsIgnoreCase(t.getGroup())) {
					return t;
				}
			}
		}
		return null;
	}


	/**
	 * query must be non-null, and both sides are compared in lower case. The main name (the
	 * company name for companies, the person name otherwise) scores 100, 90 or 80 for equal,
	 * prefix or substring; the other name scores 90, 80 or 70; the first item whose value matches
	 * scores 60, 50 or 40. Example: a person whose company name is "Acme Corp" queried with "acme"
	 * gets 80 from the company prefix.
	 */
	public int matchScore(String query) {
		query = query.toLowerCase();

		if (company) {
			if (!Strings.isNullOrEmpty(companyName)) {
				if (companyName.toLowerCase().equals(query)) return 100;
				if (companyName.toLowerCase().startsWith(query)) return 90;
				if (companyName.toLowerCase().contains(query)) return 80;
			}
			if (!Strings.isNullOrEmpty(personName)) {
				if (personName.toLowerCase().equals(query)) return 90;
				if (personName.toLowerCase().startsWith(query)) return 80;
				if (personName.toLowerCase().contains(query)) return 70;
			}
		} else {
			if (!Strings.isNullOrEmpty(personName)) {
				if (personName.toLowerCase().equals(query)) return 100;
				if (personName.toLowerCase().startsWith(query)) return 90;
				if (personName.toLowerCase().contains(query)) return 80;
			}
			if (!Strings.isNullOrEmpty(companyName)) {
				if (companyName.toLowerCase().equals(query)) return 90;
				if (companyName.toLowerCase().startsWith(query)) return 80;
				if (companyName.toLowerCase().contains(query)) return 70;
			}
		}

		for (ContactItem i : items) {
			if (!Strings.isNullOrEmpty(i.value)) {
				if (i.value.toLowerCase().equals(query)) return 60;
				if (i.value.toLowerCase().startsWith(query)) return 50;
				if (i.value.toLowerCase().contains(query)) return 40;
			}
		}

		return 0;
	}

	/**
	 * The search field's rating of matchScore: the main name, the other name and then the items.
	 */
	@Override
	public SearchResult match(String searchText, Document doc) {
		// 70 maps to CONTAINS just like 80, so a substring in the other name ranks with a
		// substring in the main name, while an exact match on the other name (90) only counts as
		// STARTS_WITH.
		switch (matchScore(searchText)) {
			case 100: return SearchResult.EQUALS;
			case 90: return SearchResult.STARTS_WITH;
			case 80: case 70: return SearchResult.CONTAINS;
			case 60: return SearchResult.CONTAINED_ITEM_EQUALS;
			case 50: return SearchResult.CONTAINED_ITEM_STARTS_WITH;
			case 40: return SearchResult.CONTAINED_ITEM_CONTAINS;
			default: return SearchResult.NO_MATCH;
		}
	}

	@Override
	public String getSearchText(Document doc) {
		return ContactUtils.getDisplayName(this);
	}

	/**
	 * Keeps the items of the given type in list order; with onlyNonEmptyValues, null or
	 * whitespace-only values are skipped.
	 */
	public List<ContactItem> getItemsOfType(ContactFieldType type, boolean onlyNonEmptyValues) {
		return items.stream().filter(i -> i.type == type && (!onlyNonEmptyValues || !Strings.nullToEmpty(i.value).trim().isEmpty())).collect(Collectors.toList());
	}

	public int getWeight() {
		return 1;
	}

	@Override
	public String getName() {
		return ContactUtils.getDisplayName(this);
	}

	public String describe() {
		return ContactUtils.getDisplayName(this);
	}

	/**
	 * Can return null, for example for a vCard company that has neither an ORG nor an FN, because
	 * Contact() leaves companyName null.
	 */
	public String getDisplayName() {
		if (company) {
			return companyName;
		} else {
			return personName;
		}
	}
	
	public String getSortName() {
		if (!company) {
			return companyName;
		} else {
			return personName;
		}
	}
	
	
	@Override
	public int hashCode() {
		int hash = 7;
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares the flags, both names, the blocking-times calendar and the items list in order;
		// holdDays and photo play no part in equality.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Contact other = (Contact) obj;
		if (this.sensitive != other.sensitive) {
			return false;
		}
		if (this.company != other.company) {
			return false;
		}
		if (!Objects.equals(this.personName, other.personName)) {
			return false;
		}
		if (!Objects.equals(this.companyName, other.companyName)) {
			return false;
		}
		if (!Objects.equals(this.blockingTimes, other.blockingTimes)) {
			return false;
		}
		if (!Objects.equals(this.items, other.items)) {
			return false;
		}
		return true;
	}
	
}
