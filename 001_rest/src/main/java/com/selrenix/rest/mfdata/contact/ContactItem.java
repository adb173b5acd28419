/*
 * Describes a single contact detail (phone, email, address, URL or note) as a type, a label, a
 * value and an optional extended label. A static block registers a JSON converter with
 * SerialHelper, so items are serialised field by field and read back with defaults. Contact
 * creates these items from vCard data using the label constants defined here.
 */
package com.selrenix.rest.mfdata.contact;

import com.selrenix.serialization.SerialHelper;
import com.selrenix.serialization.converter.JsonConverter;
import com.selrenix.tools.DontObfuscate;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Contact item is a sub-piece of information to complement the main contact
 * info, that is the person name and the company name (may be blank for private)
 * type indicate if it is a tel, a number etc, and label to give other info like mobile, office etc
 */
public class ContactItem implements DontObfuscate {

    /**
     * Label values used by Contact's vCard import; a label may also be any parameter type string
     * taken from the card.
     */
    public static final String HOME = "HOME";
    public static final String WORK = "WORK";
    public static final String OTHER = "OTHER";
    public static final String CELL = "CELL";
    public static final String FAX = "FAX";

    /**
     * Defaults to NOTE, which is also the fallback when JSON holds an unknown type name.
     */
    public ContactFieldType type = ContactFieldType.NOTE;

    public String label;
    public String value;
    /**
     * Custom label text from a vCard extended type; set when the label is OTHER for imported
     * items.
     */
    public String extendedLabel;

    static{
        SerialHelper.register(ContactItem.class,
                new JsonConverter<ContactItem>() {
                    @Override
                    public ContactItem getObject(JSONObject json) throws JSONException {
                        ContactItem c = new ContactItem();
                        // Missing keys leave label, value and extendedLabel null.
                        if(json.has("label")){
                            c.label = json.getString("label");
                        }
                        if(json.has("value")){
                            c.value = json.getString("value");
                        }

                        if(json.has("extendedLabel")){
                            c.extendedLabel = json.getString("extendedLabel");
                        }

                        // An unknown type name falls back to NOTE. A missing type key makes
                        // json.getString throw JSONException, which this catch does not handle.
                        try {
                            c.type = ContactFieldType.valueOf(json.getString("type"));
                        }catch (IllegalArgumentException e){
                            c.type = ContactFieldType.NOTE;
                        }
                        return c;
                    }

                    @Override
                    public JSONObject getJSON(ContactItem contactItem) throws JSONException {
                        JSONObject object = new JSONObject();
                        // Null fields are left out of the JSON, and a null type is written as
                        // NOTE, so getObject can rebuild the item.
                        if(contactItem.label!=null) {
                            object.put("label", contactItem.label);
                        }
                        if(contactItem.value!=null) {
                            object.put("value", contactItem.value);
                        }
                        if(contactItem.extendedLabel!=null) {
                            object.put("extendedLabel", contactItem.extendedLabel);
                        }
                        object.put("type",contactItem.type==null ? ContactFieldType.NOTE.name() : contactItem.type.name());
                        return object;
                    }
                });
    }

    public ContactItem() {

    }

    public ContactItem(ContactFieldType type, String label, String value, String extendedLabel) {
        this.type = type;
        this.label = label;
        this.value = value;
        this.extendedLabel = extendedLabel;
    }

    /**
     * Leaves extendedLabel null.
     */
    public ContactItem(ContactFieldType type, String label, String value) {
        this.type = type;
        this.label = label;
        this.value = value;
    }

    /**
     * Returns a new item with the same type, label, value and extendedLabel.
     */
    public ContactItem copy(){
        return new ContactItem(type,label,value,extendedLabel);
    }


    @Override
    public int hashCode() {
        int hash = 7;
        // The hash leaves out extendedLabel, which equals checks. Items that differ only in
        // extendedLabel share a hash but are not equal.
        hash = 41 * hash + Objects.hashCode(this.type);
        hash = 41 * hash + Objects.hashCode(this.label);
        hash = 41 * hash + Objects.hashCode(this.value);
        return hash;
    }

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
        final ContactItem other = (ContactItem) obj;
        if (!Objects.equals(this.label, other.label)) {
            return false;
        }
        if (!Objects.equals(this.value, other.value)) {
            return false;
        }
        if (this.type != other.type) {
            return false;
        }
        if (!Objects.equals(this.extendedLabel, other.extendedLabel)) {
            return false;
        }
        return true;
    }

}
