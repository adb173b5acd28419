package com.selrenix.rest.util;

import com.google.common.base.Strings;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.mfdata.contact.ContactFieldType;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.serialization.DeepCopier;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Serializable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import junit.framework.Assert;

import net.sourceforge.cardme.engine.VCardEngine;
import net.sourceforge.cardme.vcard.VCard;
import net.sourceforge.cardme.vcard.exceptions.VCardBuildException;
import net.sourceforge.cardme.vcard.exceptions.VCardParseException;

/**
 * Util Methods for Contactrelated actions.
 * 
 */
public class ContactUtils {

  /**
   * Checks whether two contacts contain the same flags, names and items (in any order).
   * 
   * @param c1 First contact
   * @param c2 Second contact
   * @return Whether the two contacts have identical contents
   */
  public static boolean contactsEqual(final Contact c1, final Contact c2) {
    // Two nulls are also unequal. A null name equals an empty one.
    if (c1 == null || c2 == null) {
      return false;
    }
    if (c1.company != c2.company) {
      return false;
    }
    if (c1.sensitive != c2.sensitive) {
      return false;
    }
    if (!Strings.nullToEmpty(c1.companyName).equals(Strings.nullToEmpty(c2.companyName))) {
      return false;
    }
    if (!Strings.nullToEmpty(c1.personName).equals(Strings.nullToEmpty(c2.personName))) {
      return false;
    }
    // Order is ignored, so [a, b] equals [b, a]. Matching uses ContactItem.equals.
    if (c1.items.size() != c2.items.size()) {
      return false;
    }
    for (final ContactItem ci1 : c1.items) {
      if (Collections.frequency(c2.items, ci1) != Collections.frequency(c1.items, ci1)) {
        return false;
      }
    }
    return true;
  }

  public static void copyContact(final Contact fromContact, final Contact toContact) {
    toContact.sensitive = fromContact.sensitive;
    toContact.company = fromContact.company;
    toContact.companyName = fromContact.companyName;
    toContact.personName = fromContact.personName;
    // Items are copied, not shared. toContact's previous items are discarded, and its list must be
    // modifiable.
    toContact.items.clear();
    for (final ContactItem item : fromContact.items) {
      toContact.items.add(item.copy());
    }
  }

  public static String toLocalizedLabel(final String vCardLabel) {
    // A null label throws NullPointerException, because switching on a null String does. Unknown
    // labels pass through unchanged.
    switch (vCardLabel) {
      case "HOME":
        return Messages.get("VCardTypeLabelHOME");
      case "WORK":
        return Messages.get("VCardTypeLabelWORK");
      case "CELL":
        return Messages.get("VCardTypeLabelCELL");
      case "FAX":
        return Messages.get("VCardTypeLabelFAX");
      case "OTHER":
        return Messages.get("VCardTypeLabelOTHER");
      default:
        return vCardLabel;
    }
  }

  /**
   * Inverse of toLocalizedLabel; custom labels come back unchanged. If two keys translate to the
   * same text, the first check wins.
   */
  public static String fromLocalizedLabel(final String i18nName) {
    if (i18nName.equals(Messages.get("VCardTypeLabelHOME"))) {
      return "HOME";
    }
    if (i18nName.equals(Messages.get("VCardTypeLabelWORK"))) {
      return "WORK";
    }
    if (i18nName.equals(Messages.get("VCardTypeLabelCELL"))) {
      return "CELL";
    }
    if (i18nName.equals(Messages.get("VCardTypeLabelFAX"))) {
      return "FAX";
    }
    if (i18nName.equals(Messages.get("VCardTypeLabelOTHER"))) {
      return "OTHER";
    }
    return i18nName;
  }

  public static void updateItemValue(final ManagedDoc mdoc, final Contact contact, final ContactItem item, final String newValue) {
    // junit Assert checks run in every build and throw AssertionFailedError, unlike the assert
    // keyword.
    Assert.assertNotNull(mdoc);
    Assert.assertNotNull(contact);
    Assert.assertNotNull(item);
    Assert.assertTrue(contact.items.contains(item));

    // No-op when the trimmed value equals the stored one, with null counted as empty.
    if (Strings.nullToEmpty(item.value).equals(Strings.nullToEmpty(newValue).trim())) {
      return;
    }
    // The index is taken from the original; the deep copy keeps the same order, so it addresses
    // the same item. The original contact is never changed here; the change only reaches the
    // document through submitAction.
    final int indexOfItem = contact.items.indexOf(item);
    final Contact c_dup = (Contact) Serializer.deepCopy((Serializable) contact);
    c_dup.items.get(indexOfItem).value = Strings.nullToEmpty(newValue).trim();
    // Clearing a value to blank therefore deletes the item.
    ContactUtils.removeEmptyItems(c_dup);
    mdoc.submitAction(BlockAction
        .fromUpdate(c_dup, new ActionDescr("_XKontakteXAendern", 1, ContactUtils.getPrimaryName(contact))));
  }

  public static void updateItemLabel(final ManagedDoc mdoc, final Contact contact, final ContactItem item, final String newLabel) {
    Assert.assertNotNull(mdoc);
    Assert.assertNotNull(contact);
    Assert.assertNotNull(item);
    Assert.assertTrue(contact.items.contains(item));

    if (item.extendedLabel == null && Strings.nullToEmpty(item.label).equals(Strings.nullToEmpty(newLabel).trim())) {
      return;
    }
    final int indexOfItem = contact.items.indexOf(item);
    final Contact c_dup = (Contact) Serializer.deepCopy((Serializable) contact);
    // A matching extended label (ignoring case) ends the update. Any other extended label is
    // cleared so that label takes effect. A null newLabel clears it too.
    if (c_dup.items.get(indexOfItem).extendedLabel != null) {
      // nothing changes
      if (c_dup.items.get(indexOfItem).extendedLabel.equalsIgnoreCase(newLabel)) {
        return;
      } else {
        c_dup.items.get(indexOfItem).extendedLabel = null;
      }
    }
    c_dup.items.get(indexOfItem).label = Strings.nullToEmpty(newLabel).trim();
    mdoc.submitAction(BlockAction
        .fromUpdate(c_dup, new ActionDescr("_XKontakteXAendern", 1, ContactUtils.getPrimaryName(contact))));
  }

  public static void addItem(final ManagedDoc mdoc, final Contact contact, final ContactItem item) {
    Assert.assertNotNull(mdoc);
    Assert.assertNotNull(contact);
    Assert.assertNotNull(item);
    Assert.assertFalse(contact.items.contains(item));

    final Contact c_dup = (Contact) Serializer.deepCopy((Serializable) contact);
    // The item is added as is, not copied. An item with a blank value is dropped again before
    // submission.
    c_dup.items.add(item);

    ContactUtils.removeEmptyItems(c_dup);
    mdoc.submitAction(BlockAction
            .fromUpdate(c_dup, new ActionDescr("_XKontakteXAendern", 1, ContactUtils.getPrimaryName(contact))));
  }

  public static void removeItem(final ManagedDoc mdoc, final Contact contact, final ContactItem item) {
    Assert.assertNotNull(mdoc);
    Assert.assertNotNull(contact);
    Assert.assertNotNull(item);
    Assert.assertTrue(contact.items.contains(item));

    final int indexOfItem = contact.items.indexOf(item);
    final Contact c_dup = (Contact) Serializer.deepCopy((Serializable) contact);
    // Removal is by position, because the copy's items are distinct objects from the original's.
    c_dup.items.remove(indexOfItem);
    ContactUtils.removeEmptyItems(c_dup);
    mdoc.submitAction(BlockAction
            .fromUpdate(c_dup, new ActionDescr("_XKontakteXAendern", 1, ContactUtils.getPrimaryName(contact))));
  }

  public static void updatePersonName(final ManagedDoc mdoc, final Contact contact, String newPersonName) {
    Assert.assertNotNull(mdoc);
    Assert.assertNotNull(contact);

    newPersonName = Strings.nullToEmpty(newPersonName).trim();

    // A person contact may not lose its person name; a company contact may.
    if (!contact.company && newPersonName.isEmpty()) {
      return;
    }

    if (Strings.nullToEmpty(contact.personName).equals(newPersonName)) {
      return;
    }
    final Contact c_dup = (Contact) Serializer.deepCopy((Serializable) contact);

    c_dup.personName = newPersonName;
    mdoc.submitAction(BlockAction
            .fromUpdate(c_dup, new ActionDescr("_XKontakteXAendern", 1, ContactUtils.getPrimaryName(contact))));
  }

  public static void updateCompanyName(final ManagedDoc mdoc, final Contact contact, String newCompanyName) {
    Assert.assertNotNull(mdoc);
    Assert.assertNotNull(contact);

    newCompanyName = Strings.nullToEmpty(newCompanyName).trim();

    // A company contact may not lose its company name; a person contact may.
    if (contact.company && newCompanyName.isEmpty()) {
      return;
    }

    if (Strings.nullToEmpty(contact.companyName).equals(newCompanyName)) {
      return;
    }
    final Contact c_dup = (Contact) Serializer.deepCopy((Serializable) contact);

    c_dup.companyName = newCompanyName;
    mdoc.submitAction(BlockAction
            .fromUpdate(c_dup, new ActionDescr("_XKontakteXAendern", 1, ContactUtils.getPrimaryName(contact))));
  }

  /**
   * Adds the contacts, new ones or read from vCards, to the document as one action.
   */
  public static void addContacts(final ManagedDoc mdoc, final Collection<? extends Contact> contacts) {
    final DeepCopier dm = new DeepCopier();
    contacts.forEach(dm::addAdd);
    final String s = contacts.stream().map(c -> ContactUtils.getPrimaryName(c)).collect(Collectors.joining(", "));
    mdoc.submitAction(new BlockAction(new ActionDescr("_XKontakteXAendern", contacts.size(), s), dm));
  }

  /**
   * Sets the contact's photo (kept as PNG), or removes it for a null image.
   */
  public static void updatePhoto(final ManagedDoc mdoc, final Contact contact, final BufferedImage image) {
    final Contact c_dup = (Contact) Serializer.deepCopy((Serializable) contact);
    c_dup.photo = null;
    if (image != null) {
      final ByteArrayOutputStream png = new ByteArrayOutputStream();
      try {
        ImageIO.write(image, "png", png);
      } catch (IOException ex) {
        throw new UncheckedIOException(ex);
      }
      c_dup.photo = Base64.getEncoder().encodeToString(png.toByteArray());
    }
    mdoc.submitAction(BlockAction
            .fromUpdate(c_dup, new ActionDescr("_XKontakteXAendern", 1, ContactUtils.getPrimaryName(contact))));
  }

  /**
   * Sets / Unsets the sensitive flag in some contacts.
   * @param mdoc the document the action is submitted to
   * @param contacts the contacts to change
   * @param val the new value of the sensitive flag
   */
  public static void setSensitive(final ManagedDoc mdoc, final Collection<? extends Contact> contacts, final boolean val) {
    Assert.assertNotNull(mdoc);
    Assert.assertNotNull(contacts);

    // if everything is set correctly, no need to modify anything.
    if (val && contacts.stream().allMatch(c -> c.sensitive == true)) {
      return;
    }
    if (!val && contacts.stream().noneMatch(c -> c.sensitive == true)) {
      return;
    }

    // Create a deep coppied list of contacts that will be written as an action.
    // At first copy the data as a model.
    final Collection<Contact> changedContacts = new ArrayList<>();
    final DeepCopier dm = new DeepCopier();
    // Only contacts whose flag differs are copied into dm, and all of them are submitted as one
    // action.
    contacts.stream().filter(c -> c.sensitive != val).forEach(c -> {
      final Contact c_dup = (Contact) dm.copy(c);
      c_dup.sensitive = val;
      changedContacts.add(c);
    });

    // create a actiondesc for the new action
    final String s = changedContacts.stream().map(c -> ContactUtils.getPrimaryName(c)).collect(Collectors.joining(", "));

    // insert the copied data modell as one action.
    mdoc.submitAction(new BlockAction(new ActionDescr("_XKontakteXAendern", 1, s), dm));
  }

  /**
   * Sets / Unsets the company flag in some contacts.
   * @param mdoc the document the action is submitted to
   * @param contacts the contacts to change
   * @param val the new value of the company flag
   */
  public static void setCompany(final ManagedDoc mdoc, final Collection<? extends Contact> contacts, final boolean val) {
    Assert.assertNotNull(mdoc);
    Assert.assertNotNull(contacts);

    // if everything is set correctly, no need to modify anything.
    if (val && contacts.stream().allMatch(c -> c.company == true)) {
      return;
    }
    if (!val && contacts.stream().noneMatch(c -> c.company == true)) {
      return;
    }

    // Create a deep coppied list of contacts that will be written as an action.
    // At first copy the data as a model.
    final Collection<Contact> changedContacts = new ArrayList<>();
    final DeepCopier dm = new DeepCopier();
    // Same scheme as setSensitive: only differing contacts, one action, and no action for an empty
    // collection.
    contacts.stream().filter(c -> c.company != val).forEach(c -> {
      final Contact c_dup = (Contact) dm.copy(c);
      c_dup.company = val;
      changedContacts.add(c);
    });

    // create a actiondesc for the new action
    final String s = changedContacts.stream().map(c -> ContactUtils.getPrimaryName(c)).collect(Collectors.joining(", "));

    // insert the copied data modell as one action.
    mdoc.submitAction(new BlockAction(new ActionDescr("_XKontakteXAendern", 1, s), dm));
  }

  /**
   * Returns meaningful names of the contact; Display- and sort- related names are used .
   * 
   * @param contact the contact you need the name of.
   * @return the displayname of the contact or a default string descriping with a constant message
   */
  public static String getDisplayName(final Contact contact) {
    // display name, followed by the sort name in brackets if both are present
    final StringBuilder sb = new StringBuilder();
    // Example: display "Anna Berg" with sort "Berg" gives "Anna Berg (Berg)". A sort name alone is
    // not shown; the placeholder message is returned instead.
    sb.append(Strings.nullToEmpty(contact.getDisplayName()).trim());
    final String secondaryName = Strings.nullToEmpty(contact.getSortName()).trim();
    if (sb.length() > 0 && !secondaryName.isEmpty()) {
      sb.append(" (").append(secondaryName).append(")");
    }

    if (sb.length() == 0) {
      return Messages.get("UnbenannterKontakt");
    }
    return sb.toString();

  }

  public static String getInitials(final Contact contact) {
    String initials = "";
    initials = Strings.nullToEmpty(contact.getDisplayName());
    if (initials.isEmpty()) {
      initials = Strings.nullToEmpty(contact.getSortName());
    }
    // Splits on single spaces, untrimmed, and uses the first two parts; empty parts add nothing
    // but still count. Examples: "anna maria berg" gives "AM", " anna berg" gives "A", and no
    // names gives "".
    initials =
        Arrays.stream(initials.split(" ")).limit(2).reduce("",
            (a, b) -> a + ((b.length() == 0) ? "" : b.charAt(0)));
    return initials.toUpperCase();
  }

  /**
   * Returns meaningful names of the contact; Display- and sort- related names are used .
   * 
   * @param contact the contact you need the name of.
   * @return the displayname of the contact or a default string descriping with a constant message
   */
  public static String getPrimaryName(final Contact contact) {
    // call all getNames one after another but take the first non empty result...
    final StringBuilder sb = new StringBuilder();
    // Display name, else sort name, else the placeholder message; never empty.
    sb.append(Strings.nullToEmpty(contact.getDisplayName()).trim());
    if (sb.length() == 0) {
      sb.append(Strings.nullToEmpty(contact.getSortName()).trim());
    }

    if (sb.length() == 0) {
      return Messages.get("UnbenannterKontakt");
    }
    return sb.toString();

  }

  /**
   * Get a localized field description for registered fields.
   * 
   * @param fieldType the type of the field
   * @return the localized description of the field type
   */
  public static String getFieldLabel(final ContactFieldType fieldType) {
    switch (fieldType) {
      case EMAIL:
        return Messages.get("Email");
      case PHONE:
        return Messages.get("Telefon");
      case URL:
        return Messages.get("Internet");
      case ADDRESS:
        return Messages.get("Adresse");
      case NOTE:
        return Messages.get("Notiz");
      default:
        // Every field type without a case here throws.
        throw new IllegalArgumentException("Field Type '" + fieldType + " not known.");
    }
  }

  /**
   * Returns the possible labels for the several fieldtypes.
   * 
   * @param fieldType the fieldtype for the labels
   * @return an array with all available labels
   */
  public static String[] getLabelOptions(final ContactFieldType fieldType) {
    switch (fieldType) {
      case URL:
        return new String[] {"HOME", "WORK", "OTHER"};
      case PHONE:
        return new String[] {"CELL", "WORK", "HOME", "OTHER", "FAX"};
      case EMAIL:
        return new String[] {"HOME", "WORK", "OTHER"};
      case ADDRESS:
        return new String[] {"HOME", "WORK", "OTHER"};
      default:
        // Types without their own list get one option, their localized field label, so this throws
        // for the same types as getFieldLabel.
        return new String[] {getFieldLabel(fieldType)};
    }
  }

  public static ContactItem createItem(final ContactFieldType type, final Contact existingVCard) {
    final ContactItem newItem = new ContactItem();
    newItem.type = type;
    final Collection<String> existingTypes =
        existingVCard.items.stream().filter(f -> f.type == type).map(i -> i.label).collect(Collectors.toSet());
    // Every unused option overwrites the label, so the last unused one in the array wins. Example:
    // for PHONE with CELL and OTHER used, FAX is chosen. The label stays null when all options are
    // used.
    for (final String possible : getLabelOptions(type)) {
      if (!existingTypes.contains(possible)) {
        newItem.label = possible;
      }
    }
    return newItem;
  }

  /**
   * deletes items without a value!
   * 
   * @param contact the contact whose empty items are removed
   */
  public static void removeEmptyItems(final Contact contact) {
    // Works in place; whitespace-only values count as empty.
    contact.items.removeIf(item -> item.value == null || item.value.trim().isEmpty());
  }

  /**
   * Exports a list of contacts as VCards into a file.
   * 
   * @param contacts the contacts to export
   * @param f the target file
   * @param overWriteExisting whether an existing file is overwritten
   * @throws VCardBuildException
   * @throws IOException
   */
  public static void exportVCards(final java.util.List<? extends Contact> contacts, final File f, final boolean overWriteExisting) throws IOException, VCardBuildException {

    // An existing file is left untouched, with no error, unless overwriting is allowed.
    if (f.exists() && !overWriteExisting) {
      return;
    }
    if (!f.isFile()) {
      System.out.println(f.getAbsolutePath() + " is not a filename.");
    }
    if (!f.exists()) {
      boolean success = false;
      success = f.createNewFile();
      if (!success) {
        System.out.println("File " + f.getAbsolutePath() + " could not be created.");
      }
    }
    if (!f.canWrite()) {
      System.out.println("Cannot write to file " + f.getAbsolutePath());
    }
    // FileWriter truncates the file and uses the platform default charset. The cards are written
    // back to back in list order.
    final FileWriter fw = new FileWriter(f);
    try {
      for (final Contact c : contacts) {
        final String s = ContactVCard.toVCardString(c);
        fw.write(s);
      }
    } finally {
      fw.close();
    }
  }

  /**
   * Imports a List of VCards
   * 
   * @param f the file to read
   * @return the parsed VCards
   * @throws FileNotFoundException
   * @throws IOException
   * @throws VCardParseException
   */
  public static List<VCard> importVCards(final File f) throws FileNotFoundException, IOException, VCardParseException {
    // A missing file and an unreadable one raise the same exception and message.
    if (!f.exists()) {
      throw new FileNotFoundException(MessageFormat.format(Messages.get("_DateiXKonnteNichtGefundenWerden"), f.getAbsolutePath()));
    }
    if (!f.canRead()) {
      throw new FileNotFoundException(MessageFormat.format(Messages.get("_DateiXKonnteNichtGefundenWerden"), f.getAbsolutePath()));
    }
    final VCardEngine engine = new VCardEngine();
    final java.util.List<VCard> vCards = engine.parseMultiple(f);
    return vCards;

  }

  /**
   * Same parsing as importVCards, but from a String and without the existence and readability
   * checks.
   */
  public static java.util.List<VCard> parseVCards(final String f) throws IOException, VCardParseException {
    final VCardEngine engine = new VCardEngine();
    final java.util.List<VCard> vCards = engine.parseMultiple(f);
    return vCards;
  }

}
