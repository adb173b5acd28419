/*
 * Holds one address-book entry, either a person or a company, with its names, a list of typed
 * contact items and a linked blocking-times calendar. Contacts are built from a plain name or from
 * a cardme VCard, and the VCard constructor turns each address, phone, email, URL and note into a
 * ContactItem. getMachingRang scores how well a search string fits the contact. The calendar keeps
 * a back-reference to its contact, which linkBlockingTimesCalendar sets after construction.
 * Display names are produced by ContactUtils.getDisplayName.
 */
package com.selrenix.rest.mfdata.contact;

import com.google.common.base.Strings;
import com.selrenix.rest.contact.ContactUtils;
import com.selrenix.rest.contact.NameParser;
import com.selrenix.rest.contact.VCardConverter;
import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.mfdata.calendar.BlockingTimesCalendar;
import com.selrenix.rest.transfer.TransferNameable;
import com.selrenix.tools.format.AddressFormatter;

import java.awt.Color;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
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
import net.sourceforge.cardme.vcard.types.TelType;
import net.sourceforge.cardme.vcard.types.UrlType;
import net.sourceforge.cardme.vcard.types.params.AdrParamType;
import net.sourceforge.cardme.vcard.types.params.EmailParamType;
import net.sourceforge.cardme.vcard.types.params.TelParamType;
import net.sourceforge.cardme.vcard.types.params.UrlParamType;

public class Contact extends AutoSeriFuzData implements TransferNameable {

    /**
     * Calendar owned by this contact; its contact field is pointed back at this instance by
     * linkBlockingTimesCalendar.
     */
    public BlockingTimesCalendar blockingTimes = new BlockingTimesCalendar();

    public String personName = ""; //first name, last name as a string

    public String companyName = null; //as static text

    /**
     * Filled by the VCard constructor in a fixed order: addresses, phones, emails, URLs, then
     * notes.
     */
    public List<ContactItem> items = new ArrayList<>();
    public boolean sensitive=false;
    public boolean holdDays = false;
    /**
     * Chooses which of companyName and personName is the primary name, and which one
     * getMachingRang ranks first.
     */
    public boolean company = false;

    public Contact(){
    }

    public Contact(String name){
        // Stores the trimmed name as personName, so a null name throws NullPointerException.
        initWithName(name, false);
    }

    public Contact(String name, boolean company){
        initWithName(name, company);
    }

    /**
     * Only one of the two name fields is set; the other keeps its default, empty personName or
     * null companyName. The calendar is linked and coloured red (RGB 222,0,0).
     */
    protected final void initWithName(String name, boolean isCompany){
        if(isCompany){
            companyName = name.trim();
        }else{
            personName = name.trim();
        }
        company = isCompany;

        linkBlockingTimesCalendar();

        blockingTimes.color = new Color(222,0,0);

    }

    //cardme based constructor
    public Contact(VCard card){
        // The sensitive and company flags are read first because company decides which name fields
        // are taken from the card below.
        sensitive = VCardConverter.isSensitive(card);
        company = VCardConverter.isCompany(card);

        //now from card
        if(company){

            if(card.hasOrg()){
                // In company mode the organisation name wins, the formatted name is only a
                // fallback, and the structured N name is kept separately as the contact person.
                companyName = card.getOrg().getOrgName();
            }

            //fall back to the formatted name if there is no organisation name
            if(companyName==null){
                final String fn = card.getFN() != null ? card.getFN().getFormattedName() : null;
                if(!Strings.isNullOrEmpty(fn)){
                    companyName = fn;
                }
            }

            //but in company, we also save contact person name
            NType cardN = card.getN();
            if(cardN!=null){

                personName = NameParser.parse(cardN);

            }

        }else{

            // A person prefers the formatted name and builds one from N only when FN is missing or
            // empty.
            final String fn = card.getFN() != null ? card.getFN().getFormattedName() : null;
            if (!Strings.isNullOrEmpty(fn)) {
                personName = fn;
            } else {
                //lets build the name with n
                NType cardN = card.getN();
                if (cardN != null) {
                    personName = NameParser.parse(cardN);
                }
            }

            //a private contact can be associated with a company
            if (card.hasOrg()) {
                companyName = card.getOrg().getOrgName();
            }


        }

        //build the address items

        List<AdrType> as = card.getAdrs();
        if(as!=null){
            AdrType adr;
            String aS;

            for(Iterator<AdrType> iterator = as.iterator(); iterator.hasNext();){
                adr = iterator.next();

                aS = AddressFormatter.format(adr);

                String label = null;

                // WORK is checked before HOME, so an address marked with both gets WORK. With
                // neither, the first parameter's type string is used, and with no parameters the
                // label stays null. Addresses are not matched against extended types.
                if (adr.containsParam(AdrParamType.WORK)) {
                    label = ContactItem.WORK;
                }else if(adr.containsParam(AdrParamType.HOME)) {
                    label = ContactItem.HOME;
                } else {
                    List<AdrParamType> l = adr.getParams();
                    if (l != null && !l.isEmpty()) {
                        label = l.get(0).getType();
                    }
                }

                // Addresses that format to null or empty text are dropped.
                if(!Strings.isNullOrEmpty(aS)){
                    ContactItem contactItem = new ContactItem(ContactFieldType.ADDRESS, label, aS);
                    items.add(contactItem);
                }
            }
        }


        //extended types carry custom labels, matched by group
        List<ExtendedType> eTypes = card.getExtendedTypes();

        List<TelType> tels = card.getTels();
        if(tels!=null){
            TelType tel;
            String telephone;
            String label;
            String extendedValue;
            for(Iterator<TelType> iterator = tels.iterator(); iterator.hasNext();){
                tel = iterator.next();
                telephone = tel.getTelephone();

                label = null;
                extendedValue = null;

                ExtendedType x = getExtendedTypeForType(eTypes,tel);
                // A matching extended type with a value overrides the parameter labels. Example: a
                // TEL in group item1 and an extended type in group item1 with value Office 2 give
                // label OTHER and extendedLabel Office 2.
                if (x != null && x.getExtendedValue() != null) {
                    label = ContactItem.OTHER;
                    extendedValue = x.getExtendedValue();
                } else {
                    // Checked in order WORK, HOME, CELL, FAX, so the first flag found wins.
                    // Otherwise the first parameter's type, or null when there are none.
                    if(tel.containsParam(TelParamType.WORK)){
                        label = ContactItem.WORK;
                    }else if(tel.containsParam(TelParamType.HOME)){
                        label = ContactItem.HOME;
                    }else if(tel.containsParam(TelParamType.CELL)){
                        label = ContactItem.CELL;
                    }else if(tel.containsParam(TelParamType.FAX)){
                        label = ContactItem.FAX;
                    }else {
                        List<TelParamType> l = tel.getParams();
                        if (l != null && !l.isEmpty()) {
                            label = l.get(0).getType();
                        }
                    }
                }

                // Empty or null numbers are skipped even when a label was found.
                if(!Strings.isNullOrEmpty(telephone)){
                    ContactItem contactItem = new ContactItem(ContactFieldType.PHONE, label, telephone, extendedValue);
                    items.add(contactItem);
                }
            }
        }


        List<EmailType> emails = card.getEmails();
        if(emails!=null){
            EmailType email;
            String emailStr;
            String label;
            String extendedValue;
            for(Iterator<EmailType> iterator = emails.iterator(); iterator.hasNext();){
                email = iterator.next();
                emailStr = email.getEmail();

                label = null;
                extendedValue =null;

                ExtendedType x = getExtendedTypeForType(eTypes,email);
                if(x!=null && x.getExtendedValue()!=null){
                    label = ContactItem.OTHER;
                    extendedValue  = x.getExtendedValue();
                }else {
                    // Same precedence as phones without CELL and FAX: WORK, then HOME, then the
                    // first parameter type, else null.
                    if (email.containsParam(EmailParamType.WORK)) {
                        label = ContactItem.WORK;
                    } else if (email.containsParam(EmailParamType.HOME)) {
                        label = ContactItem.HOME;
                    } else {
                        List<EmailParamType> l = email.getParams();
                        if (l != null && !l.isEmpty()) {
                            label = l.get(0).getType();
                        }
                    }
                }

                if(!Strings.isNullOrEmpty(emailStr)){
                    ContactItem contactItem = new ContactItem(ContactFieldType.EMAIL, label, emailStr, extendedValue);
                    items.add(contactItem);
                }
            }
        }



        List<UrlType> urlTypes = card.getUrls();
        if(urlTypes!=null){
            UrlType urlType;
            URL urlUrl;
            String urlStr;
            String label;
            String extendedValue;
            for(Iterator<UrlType> iterator = urlTypes.iterator(); iterator.hasNext();){
                urlType = iterator.next();
                urlUrl = urlType.getUrl();

                // A parsed URL is written in external form; when cardme could not parse it, the
                // raw text is used instead.
                if(urlUrl!=null) {
                    urlStr = urlUrl.toExternalForm();
                }else {
                    urlStr = urlType.getRawUrl();
                }

                label = null;
                extendedValue =null;

                ExtendedType x = getExtendedTypeForType(eTypes,urlType);
                if(x!=null && x.getExtendedValue()!=null){
                    label = ContactItem.OTHER;
                    extendedValue  = x.getExtendedValue();
                }else {
                    if (urlType.containsParam(UrlParamType.WORK)) {
                        label = ContactItem.WORK;
                    } else if (urlType.containsParam(UrlParamType.HOME)) {
                        label = ContactItem.HOME;
                    } else {
                        // Unlike phones and emails, a URL without parameters still gets OTHER
                        // rather than a null label.
                        label = ContactItem.OTHER;
                        List<UrlParamType> l = urlType.getParams();
                        if (l != null && !l.isEmpty()) {
                            label = l.get(0).getType();
                        }
                    }
                }

                if(!Strings.isNullOrEmpty(urlStr)){
                    ContactItem contactItem = new ContactItem(ContactFieldType.URL, label, urlStr, extendedValue);
                    items.add(contactItem);
                }
            }
        }

        {
            List<NoteFeature> notes =  card.getNotes();
            if(notes!=null){
                NoteFeature noteFeature;
                String noteSTR;
                String label;
                for(Iterator<NoteFeature> iterator = notes.iterator(); iterator.hasNext();){
                    noteFeature = iterator.next();
                    noteSTR = noteFeature.getNote();
                    // Every note becomes a NOTE item labelled OTHER; empty notes are skipped.
                    label = ContactItem.OTHER;

                    if(!Strings.isNullOrEmpty(noteSTR)){
                        ContactItem contactItem = new ContactItem(ContactFieldType.NOTE, label, noteSTR);
                        items.add(contactItem);
                    }
                }
            }
        }



        // Linked last, after all fields are set, so the calendar refers to the fully built
        // contact.
        linkBlockingTimesCalendar();
    }

    /**
     * Sets the calendar's back-reference to this contact. The name and VCard constructors call it;
     * the no-arg constructor does not.
     */
    public final void linkBlockingTimesCalendar(){
        blockingTimes.contact = this;
    }


    /**
     * toString, getName and getNameForTransferComparisonOrNull all return the same display name
     * from ContactUtils.
     */
    @Override
    public String toString() {
        return ContactUtils.getDisplayName(this);
    }

    /**
     * Returns the first extended type whose group equals the property's group, ignoring case.
     * Returns null when the list is null or empty, when q is null, or when either group is null.
     */
    public static ExtendedType getExtendedTypeForType(List<ExtendedType> extendedTypeList, AbstractVCardType q){
        if(extendedTypeList==null || extendedTypeList.isEmpty()) return null;
        for(ExtendedType extendedType : extendedTypeList){
            if(q!=null && q.getGroup()!=null && extendedType.getGroup() !=null
                    && q.getGroup().equalsIgnoreCase(extendedType.getGroup())){
                return extendedType;
            }
        }
        return null;
    }

    /**
     * Scores a search string: 100, 90 or 80 for an exact, prefix or substring match on the primary
     * name; 90, 80 or 70 on the secondary name; 60, 50 or 40 on an item value; otherwise 0. The
     * first hit in that order is returned. Example: company Acme Tools with query ACME is
     * lowercased to acme, which is a prefix of acme tools, so 90. The query must be non-null, and
     * an empty query matches as a prefix of any non-empty name.
     */
    public int getMachingRang(String query) {
        query = query.toLowerCase();
        if(company){
            if(!Strings.isNullOrEmpty(companyName)){
                if(companyName.toLowerCase().equals(query)){
                    return 100;
                }
                if(companyName.toLowerCase().startsWith(query)){
                    return 90;
                }
                if(companyName.toLowerCase().contains(query)){
                    return 80;
                }
            }

            if(!Strings.isNullOrEmpty(personName)){
                if(personName.toLowerCase().equals(query)){
                    return 90;
                }
                if(personName.toLowerCase().startsWith(query)){
                    return 80;
                }
                if(personName.toLowerCase().contains(query)){
                    return 70;
                }
            }
        }else{
            if(!Strings.isNullOrEmpty(personName)){
                if(personName.toLowerCase().equals(query)){
                    return 100;
                }
                if(personName.toLowerCase().startsWith(query)){
                    return 90;
                }
                if(personName.toLowerCase().contains(query)){
                    return 80;
                }
            }

            if(!Strings.isNullOrEmpty(companyName)){
                if(companyName.toLowerCase().equals(query)){
                    return 90;
                }
                if(companyName.toLowerCase().startsWith(query)){
                    return 80;
                }
                if(companyName.toLowerCase().contains(query)){
                    return 70;
                }
            }
        }

        // Items are scanned in list order and the first item that matches at any level returns. An
        // earlier substring hit (40) therefore wins over a later exact hit (60).
        for(ContactItem i : items){
            if(!Strings.isNullOrEmpty(i.value)){
                if(i.value.toLowerCase().equals(query)){
                    return 60;
                }
                if(i.value.toLowerCase().startsWith(query)){
                    return 50;
                }
                if(i.value.toLowerCase().contains(query)){
                    return 40;
                }
            }
        }

        return 0;
    }

    /**
     * Returns a new list of items whose type is t. With ignoreEmptyValue, items whose value is
     * null, empty or only whitespace are also left out.
     */
    public List<ContactItem> getItemsWithType(final ContactFieldType t, final boolean ignoreEmptyValue){
        return items.stream().filter(p->p.type == t && (!ignoreEmptyValue || !Strings.nullToEmpty(p.value).trim().isEmpty())).collect(Collectors.toList());
    }

    public int getItemCount() {
        return 1;
    }


    @Override
    public String getNameForTransferComparisonOrNull() {
        return ContactUtils.getDisplayName(this);
    }

    public String getName() {
        return ContactUtils.getDisplayName(this);
    }

    /**
     * Returns companyName for a company and personName otherwise; either may be null or empty.
     */
    public String getPrimaryName() {
        if(company){
            return companyName;
        }else{
            return personName;
        }
    }

    /**
     * Returns the name getPrimaryName does not return, such as the company of a private person or
     * the contact person of a company.
     */
    public String getSecondaryName() {
        if(!company){
            return companyName;
        }else{
            return personName;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        return hash;
    }

    /**
     * Compares sensitive, company, both names, the calendar and the items list, which is
     * order-sensitive; holdDays is not compared.
     */
    @Override
    public boolean equals(Object obj) {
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
