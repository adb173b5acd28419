/*
 * Static helpers for contacts: comparing and copying them, mapping vCard type codes to and from
 * localized labels, building display names and initials, and reading and writing vCard files.
 * Edits never change the given contact; each edit copies it with ResultModel.copy or tracks it in
 * a ChangeSet, changes the copy, and wraps the result in a BlockAction described by the contact's
 * display name. The *Action methods return that action, or null when nothing would change. The
 * set*, add and remove methods submit the action to the ManagedDoc.
 */
package com.selrenix.rest.contact;

import com.google.common.base.Strings;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.mfdata.contact.ContactFieldType;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.serialization.ChangeSet;
import com.selrenix.serialization.ResultModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import junit.framework.Assert;

import net.sourceforge.cardme.engine.VCardEngine;
import net.sourceforge.cardme.vcard.VCard;
import net.sourceforge.cardme.vcard.exceptions.VCardBuildException;
import net.sourceforge.cardme.vcard.exceptions.VCardParseException;

public class ContactUtils {

	/**
	 * Two nulls count as different, so a contact compared with itself as null gives false. Null
	 * and empty names are treated as equal.
	 */
	public static boolean isSameContact(Contact contact1, Contact contact2) {
		if (contact1 == null || contact2 == null) {
			return false;
		}
		if (!(contact1.company == contact2.company)) {
			return false;
		}
		if (!(contact1.sensitive == contact2.sensitive)) {
			return false;
		}
		if (!(Strings.nullToEmpty(contact1.companyName).equals(Strings.nullToEmpty(contact2.companyName)))) {
			return false;
		}
		if (!(Strings.nullToEmpty(contact1.personName).equals(Strings.nullToEmpty(contact2.personName)))) {
			return false;
		}
		// Sizes must match first; after that each item of contact1 must occur in contact2 as
		// often as in contact1, so item order does not matter.
		if (contact1.items.size() != contact2.items.size()) {
			return false;
		}
		// Frequency is checked for each item, so duplicates must match in count: items [A, A, B]
		// against [A, B, B] fail on A (2 against 1).
		for (ContactItem item1 : contact1.items) {
            if (Collections.frequency(contact2.items, item1) != Collections.frequency(contact1.items, item1)) {
            	return false;
            }
		}
		return true;
	}
	
	/**
	 * Items are replaced with copies from each item's copy(), so later edits to the target's items
	 * do not reach the origin's items.
	 */
	public static void copyContact(Contact origin, Contact target) {
		target.sensitive = origin.sensitive;
		target.company = origin.company;
		target.companyName = origin.companyName;
		target.personName = origin.personName;
		
		target.items.clear();
		
		for (ContactItem item : origin.items) {
			target.items.add(item.copy());
		}
	}

	/**
	 * Maps the type codes used in vCards to localized labels; any other code, such as a custom
	 * label, is returned unchanged.
	 */
	public static String toLabel(String value) {
    	switch(value) {
    		case "HOME": return Messages.get("VCardTypeLabelHOME");
    		case "WORK": return Messages.get("VCardTypeLabelWORK");
    		case "CELL": return Messages.get("VCardTypeLabelCELL");
    		case "FAX": return Messages.get("VCardTypeLabelFAX");
    		case "OTHER": return Messages.get("VCardTypeLabelOTHER");
    		default: return value;
    	}
	}

	/**
	 * Inverse of toLabel: compares the text with each localized label in turn and returns the
	 * first matching code, else the text unchanged.
	 */
	public static String fromLabel(String label) {
		if (label.equals(Messages.get("VCardTypeLabelHOME"))) {
			return "HOME";
		}
		if (label.equals(Messages.get("VCardTypeLabelWORK"))) {
			return "WORK";
		}
		if (label.equals(Messages.get("VCardTypeLabelCELL"))) {
			return "CELL";
		}
		if (label.equals(Messages.get("VCardTypeLabelFAX"))) {
			return "FAX";
		}
		if (label.equals(Messages.get("VCardTypeLabelOTHER"))) {
			return "OTHER";
		}
		return label;
	}
	
	public static void setItemValue(ManagedDoc doc, Contact contact, ContactItem item, String value) {
		doc.submitAction(itemValueAction(doc, contact, item, value));
	}
	
	/**
	 * Returns null when the trimmed new value equals the current value, with null counted as
	 * empty.
	 */
	public static BlockAction itemValueAction(ManagedDoc doc, Contact contact, ContactItem item, String value) {
		Assert.assertNotNull(doc);
		Assert.assertNotNull(contact);
		Assert.assertNotNull(item);
		Assert.assertTrue(contact.items.contains(item));
		
		if (Strings.nullToEmpty(item.value).equals(Strings.nullToEmpty(value).trim())) {
			return null;
		}
		
		// The index comes from the original list and is applied to the copy, which relies on the
		// copy keeping item order.
		int itemIndex = contact.items.indexOf(item);
		Contact contactCopy = (Contact) ResultModel.copy(contact);
		
		contactCopy.items.get(itemIndex).value = Strings.nullToEmpty(value).trim();
		
		// Runs after the value is set, so clearing a value drops the item: a value of "  " trims
		// to "" and the item is removed from the copy.
		removeEmptyItems(contactCopy);
		
		return BlockAction.fromUpdate(contactCopy, new ActionDescr("_XKontakteXAendern", 1, ContactUtils.getDisplayName(contact)));	
		
	}
	
	public static void setItemLabel(ManagedDoc doc, Contact contact, ContactItem item, String extendedLabel) {
		Assert.assertNotNull(doc);
		Assert.assertNotNull(contact);
		Assert.assertNotNull(item);
		Assert.assertTrue(contact.items.contains(item));
		
		// Without an extended label, the trimmed text is compared with the plain label; when they
		// are equal nothing is submitted.
		if (item.extendedLabel == null && Strings.nullToEmpty(item.label).equals(Strings.nullToEmpty(extendedLabel).trim())) {
			return;
		}
		
		int itemIndex = contact.items.indexOf(item);
		Contact contactCopy = (Contact) ResultModel.copy(contact);
		
		// An extended label is compared ignoring case with the untrimmed argument; if it differs
		// it is cleared and the trimmed text becomes the plain label.
		if (contactCopy.items.get(itemIndex).extendedLabel != null) {
			if (contactCopy.items.get(itemIndex).extendedLabel.equalsIgnoreCase(extendedLabel)) {
				// don't update if nothing's changed
				return;
			}
			contactCopy.items.get(itemIndex).extendedLabel = null;
		}
		contactCopy.items.get(itemIndex).label = Strings.nullToEmpty(extendedLabel).trim();	
		
		doc.submitAction(BlockAction.fromUpdate(contactCopy, new ActionDescr("_XKontakteXAendern", 1, ContactUtils.getDisplayName(contact))));	
	}
	
	public static void addItem(ManagedDoc doc, Contact contact, ContactItem item) {
		Assert.assertNotNull(doc);
		Assert.assertNotNull(contact);
		Assert.assertNotNull(item);
		// The item must not already be in the contact; it is appended at the end of the copied
		// list.
		Assert.assertFalse(contact.items.contains(item));
						
		Contact contactCopy = (Contact) ResultModel.copy(contact);
		
		contactCopy.items.add(item);
		
		removeEmptyItems(contactCopy);
		
		doc.submitAction(BlockAction.fromUpdate(contactCopy, new ActionDescr("_XKontakteXAendern", 1, ContactUtils.getDisplayName(contact))));		
	}
	
	public static void removeItem(ManagedDoc doc, Contact contact, ContactItem item) {
		Assert.assertNotNull(doc);
		Assert.assertNotNull(contact);
		Assert.assertNotNull(item);
		Assert.assertTrue(contact.items.contains(item));
		
		int itemIndex = contact.items.indexOf(item);
		Contact contactCopy = (Contact) ResultModel.copy(contact);
		
		// Removes by position rather than by equality, so only the occurrence found by indexOf is
		// removed when equal items exist.
		contactCopy.items.remove(itemIndex);
		
		removeEmptyItems(contactCopy);
		
		doc.submitAction(BlockAction.fromUpdate(contactCopy, new ActionDescr("_XKontakteXAendern", 1, ContactUtils.getDisplayName(contact))));	
	}
	
	public static void setPersonName(ManagedDoc doc, Contact contact, String value) {	
		doc.submitAction(personNameAction(doc, contact, value));
	}

	public static BlockAction personNameAction(ManagedDoc doc, Contact contact, String value) {
		Assert.assertNotNull(doc);
		Assert.assertNotNull(contact);

		String personName = Strings.nullToEmpty(value).trim();
		
		// A person contact must keep a non-empty name, while a company contact may clear its
		// person name.
		if (contact.company == false && personName.isEmpty()) {
			return null; // only entry that is the personName must not be empty
		}
		
		if (Strings.nullToEmpty(contact.personName).equals(personName)) {
			return null; // no change
		}
		
		Contact contactCopy = (Contact) ResultModel.copy(contact);
		
		contactCopy.personName = personName;
		
		return BlockAction.fromUpdate(contactCopy, new ActionDescr("_XKontakteXAendern", 1, ContactUtils.getDisplayName(contact)));	
	}
	
	public static void setCompanyName(ManagedDoc doc, Contact contact, String value) {
		doc.submitAction(companyNameAction(doc, contact, value));
	}
	
	public static BlockAction companyNameAction(ManagedDoc doc, Contact contact, String value) {
		Assert.assertNotNull(doc);
		Assert.assertNotNull(contact);
	
		String companyName = Strings.nullToEmpty(value).trim();
		
		// Mirrors personNameAction: only a company contact needs a non-empty company name.
		if (contact.company == true && companyName.isEmpty()) {
			return null; // only entry that is the companyName must not be empty
		}
		
		if (Strings.nullToEmpty(contact.companyName).equals(companyName)) {
			return null; // no change
		}
		
		Contact contactCopy = (Contact) ResultModel.copy(contact);
		
		contactCopy.companyName = companyName;
		
		return BlockAction.fromUpdate(contactCopy, new ActionDescr("_XKontakteXAendern", 1, ContactUtils.getDisplayName(contact)));	
	}
	
	public static void setSensitive(ManagedDoc doc, Collection<? extends Contact> contacts, boolean sensitive) {
		Assert.assertNotNull(doc);
		Assert.assertNotNull(contacts);
		
		// With an empty collection, allMatch and noneMatch are both true, so either branch returns
		// and no action is submitted.
		if (sensitive == true && contacts.stream().allMatch(contact -> contact.sensitive == true)) {
			return; // all elements are already sensitive
		}
		
		if (sensitive == false && contacts.stream().noneMatch(contact -> contact.sensitive == true)) {
			return; // all elements are already non-sensitive
		}
		
		Collection<Contact> changedElements = new ArrayList<>();
		ChangeSet changeSet = new ChangeSet();
		
		// Only contacts whose flag differs are tracked; track returns the copy that is changed,
		// while the original is kept for its name.
		contacts.stream()
			.filter(contact -> contact.sensitive != sensitive) // only the ones that are different to those we'd like to set
			.forEach(contact -> {
				Contact contactCopy = (Contact) changeSet.track(contact);
				contactCopy.sensitive = sensitive;
				
				changedElements.add(contact);
			});
		
		// The description lists the changed contacts only, joined with ", ", for example "Acme,
		// Jane Doe".
		String names = changedElements.stream().map(ContactUtils::getDisplayName).collect(Collectors.joining(", "));
		
		doc.submitAction(new BlockAction(new ActionDescr("_XKontakteXAendern", 1, names), changeSet));
	}
	
	/**
	 * Works like setSensitive, using the holdDays flag.
	 */
	public static void setHoldDays(ManagedDoc doc, Collection<? extends Contact> contacts, boolean holdDays) {
		Assert.assertNotNull(doc);
		Assert.assertNotNull(contacts);
		
		if (holdDays == true && contacts.stream().allMatch(contact -> contact.holdDays == true)) {
			return; // all elements are already holdDays
		}
		
		if (holdDays == false && contacts.stream().noneMatch(contact -> contact.holdDays == true)) {
			return; // all elements are already non-holdDays
		}
		
		Collection<Contact> changedElements = new ArrayList<>();
		ChangeSet changeSet = new ChangeSet();
		
		contacts.stream()
			.filter(contact -> contact.holdDays != holdDays) // only the ones that are different to those we'd like to set
			.forEach(contact -> {
				Contact contactCopy = (Contact) changeSet.track(contact);
				contactCopy.holdDays = holdDays;
				
				changedElements.add(contact);
			});
		
		String names = changedElements.stream().map(ContactUtils::getDisplayName).collect(Collectors.joining(", "));
		
		doc.submitAction(new BlockAction(new ActionDescr("_XKontakteXAendern", 1, names), changeSet));
	}
	
	/**
	 * Works like setSensitive, using the company flag, which decides whether the person name or
	 * the company name must stay non-empty.
	 */
	public static void setCompany(ManagedDoc doc, Collection<? extends Contact> contacts, boolean company) {
		Assert.assertNotNull(doc);
		Assert.assertNotNull(contacts);
		
		if (company == true && contacts.stream().allMatch(contact -> contact.company == true)) {
			return; // all elements are already company contacts
		}
		
		if (company == false && contacts.stream().noneMatch(contact -> contact.company == true)) {
			return; // all elements are already person contacts
		}
		
		Collection<Contact> changedElements = new ArrayList<>();
		ChangeSet changeSet = new ChangeSet();
		
		contacts.stream()
			.filter(contact -> contact.company != company) // only the ones that are different to those we'd like to set
			.forEach(contact -> {
				Contact contactCopy = (Contact) changeSet.track(contact);
				contactCopy.company = company;
				
				changedElements.add(contact);
			});
		
		String names = changedElements.stream().map(ContactUtils::getDisplayName).collect(Collectors.joining(", "));
		
		doc.submitAction(new BlockAction(new ActionDescr("_XKontakteXAendern", 1, names), changeSet));
	}

	public static String getFullName(Contact contact) {
		StringBuilder builder = new StringBuilder();

		// Display name with the sort name in parentheses, e.g. "Acme" and "Smith" give "Acme
		// (Smith)". The sort name is only appended after a non-empty display name; an empty
		// display name gives the unnamed label even when a sort name exists.
		String primaryName = Strings.nullToEmpty(contact.getDisplayName()).trim();
		String secondaryName = Strings.nullToEmpty(contact.getSortName()).trim();
		builder.append(primaryName);

		if (builder.length() > 0 && !secondaryName.isEmpty()) {
			builder.append(" (").append(secondaryName).append(")");
		}
		
		if (builder.length() == 0) {
			return Messages.get("UnbenannterKontakt");
		}
		
		return builder.toString();
	}
	
	/**
	 * Uses the display name, or the sort name when that is empty, and takes the first letter of at
	 * most the first two space-separated words, upper-cased: "anna maria schmidt" gives "AM".
	 * Empty words add nothing, and an empty name gives "".
	 */
	public static String getInitials(Contact contact) {
		String name = "";
		
		name = Strings.nullToEmpty(contact.getDisplayName());
		if (name.isEmpty()) {
			name = Strings.nullToEmpty(contact.getSortName());
		}
		
		return Arrays.stream(name.split(" "))
			.limit(2)
			.reduce("", (acc, word) -> acc + ( word.length() == 0 ? "" : word.charAt(0) ) )
			.toUpperCase();
	}
	
	/**
	 * Falls back from the display name to the sort name to the localized unnamed label, so the
	 * result is never empty.
	 */
	public static String getDisplayName(Contact contact) {
		StringBuilder builder = new StringBuilder();

		builder.append(Strings.nullToEmpty(contact.getDisplayName()).trim());

		if (builder.length() == 0) {
			builder.append(Strings.nullToEmpty(contact.getSortName()).trim());
		}

		if (builder.length() == 0) {
			return Messages.get("UnbenannterKontakt");
		}
		
		return builder.toString();		
	}
	
	public static String getTypeName(ContactFieldType type) {
		
		switch (type) {
		case EMAIL: return Messages.get("Email");
		case PHONE: return Messages.get("Telefon");
		case URL: return Messages.get("Internet");
		case ADDRESS: return Messages.get("Adresse");
		case NOTE: return Messages.get("Notiz");
		// Each constant other than the five listed ends here with an IllegalArgumentException.
		default: throw new IllegalArgumentException("Field Type '" + type + " not known.");		
		}
	}

	/**
	 * A new array is returned each time. The order matters to newItem, which picks the last
	 * allowed label not yet in use.
	 */
	public static String[] getAllowedLabels(ContactFieldType type) {
		switch (type) {
		case EMAIL: return new String[] { "HOME", "WORK", "OTHER" };
		case PHONE: return new String[] { "CELL", "WORK", "HOME", "OTHER", "FAX" };
		case URL: return new String[] { "HOME", "WORK", "OTHER" };
		case ADDRESS: return new String[] { "HOME", "WORK", "OTHER" };
		// Types without label codes, such as NOTE, get their localized type name as their only
		// label; any type that getTypeName does not know throws there.
		default:
			return new String[] { getTypeName(type) };
		}
	}

	public static ContactItem newItem(ContactFieldType newType, Contact contact) {
		ContactItem result = new ContactItem();
		
		result.type = newType;
		
		// Determine labels already in use
		
		Collection<String> labels = contact.items.stream().filter(item -> item.type == newType).map(item -> item.label).collect(Collectors.toSet());
		// The loop does not stop at the first match, so the last unused label wins: for PHONE with
		// CELL and WORK in use, HOME, OTHER and FAX are free and FAX is chosen. When all are used
		// the label stays unset.
		for (String label : getAllowedLabels(newType)) {
			if (!labels.contains(label)) {
				result.label = label;
			}
		}
		
		return result;
	}

	/**
	 * Drops items whose value is null, empty or only whitespace. The edit methods call this on
	 * their copies.
	 */
	public static void removeEmptyItems(Contact contact) {
		contact.items.removeIf(i -> i.value == null || i.value.trim().isEmpty());
	}

	public static void writeVCards(List<? extends Contact> contacts, File file, boolean overwrite)
			throws IOException, VCardBuildException {
		
		// An existing file is left untouched unless overwrite is true; the method then returns
		// without writing.
		if (file.exists() && overwrite == false) {
			return;
		}
		
		// These checks only print to standard output and do not stop the method; an unusable path
		// surfaces as the IOException from opening the FileWriter.
		if (file.isFile() == false) {
			// just in case what we have is a folder
			System.out.println(file.getAbsolutePath() + " is not a filename.");
		}
		
		if (file.exists() == false) {
			boolean fileCreated = file.createNewFile();
			if (fileCreated == false) {
				System.out.println("File " + file.getAbsolutePath() + " could not be created.");
			}
		}
		
		if (file.canWrite() == false) {
			System.out.println("Cannot write to file " + file.getAbsolutePath());
		}
		
		// FileWriter truncates the file, and contacts are written one after another in list order.
		// The finally block closes the writer even when a conversion throws.
		FileWriter fw = new FileWriter(file);
		try {
			for (Contact contact : contacts) {
				fw.write(VCardConverter.toVCardString(contact));
			}
		} finally {
			fw.close();
		}
	}
	
	public static List<VCard> parseVCards(File file) throws FileNotFoundException, IOException, VCardParseException {
		
		// A missing file and an unreadable file both raise FileNotFoundException with the same
		// localized message, formatted with the absolute path.
		if (file.exists() == false) {
			throw new FileNotFoundException(MessageFormat.format(Messages.get("_DateiXKonnteNichtGefundenWerden"), file.getAbsolutePath()));
		}

		if (file.canRead() == false) {
			throw new FileNotFoundException(MessageFormat.format(Messages.get("_DateiXKonnteNichtGefundenWerden"), file.getAbsolutePath()));
		}

		VCardEngine engine = new VCardEngine();
		
		// parseMultiple returns every vCard found in the file, in the order they appear.
		List<VCard> vCards = engine.parseMultiple(file);
		
		return vCards;
	}
	
	/**
	 * Same parsing from text already in memory, without the file checks.
	 */
	public static List<VCard> parseVCards(String text) throws IOException, VCardParseException {
		
		VCardEngine engine = new VCardEngine();
		
		List<VCard> vCards = engine.parseMultiple(text);
		
		return vCards;
	}
}
