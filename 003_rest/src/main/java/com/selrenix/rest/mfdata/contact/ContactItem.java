/*
 * A typed, labelled contact value (phone, email, address, URL or note) with an optional extended
 * label, registered with the Serializer through a JSON converter when the class is initialised.
 * Equality covers all four fields while the hash covers type, label and value, which still gives
 * equal items equal hashes.
 */
package com.selrenix.rest.mfdata.contact;

import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.converter.Converter;
import com.selrenix.tools.ValueObject;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactItem implements ValueObject {

	/**
	 * Label values that Contact assigns when reading a vCard; other labels can come straight from
	 * vCard parameter types.
	 */
	public static final String HOME = "HOME";
	public static final String WORK = "WORK";
	public static final String OTHER = "OTHER";
	public static final String CELL = "CELL";
	public static final String FAX = "FAX";

	public ContactFieldType type = ContactFieldType.NOTE;

	public String label;
	public String value;
	public String extendedLabel;

	public ContactItem() {
	}

	public ContactItem(ContactFieldType type, String label, String value,
			String eLabel) {
		this.type = type;
		this.label = label;
		this.value = value;
		this.extendedLabel = eLabel;
	}

	/**
	 * Leaves extendedLabel null.
	 */
	public ContactItem(ContactFieldType type, String label, String value) {
		this.type = type;
		this.label = label;
		this.value = value;
	}

	public ContactItem copy() {
		return new ContactItem(type, label, value, extendedLabel);
	}

	@Override
	public int hashCode() {
		int hash = 7;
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

	

	static {
		Serializer.register(ContactItem.class, new Converter<ContactItem>() {

			@Override
			public ContactItem fromJson(JSONObject data) throws JSONException {
				ContactItem ci = new ContactItem();
				if (data.has("label")) ci.label = data.getString("label");
				if (data.has("value")) ci.value = data.getString("value");
				if (data.has("extendedLabel")) ci.extendedLabel = data.getString("extendedLabel");
				try {
					ci.type = ContactFieldType.valueOf(data.getString("type"));
				} catch (IllegalArgumentException ex) {
					ci.type = ContactFieldType.NOTE;
				}
				return ci;
			}

			@Override
			public JSONObject toJson(ContactItem data) throws JSONException {
				JSONObject json = new JSONObject();
				if (data.label != null) json.put("label", data.label);
				if (data.value != null) json.put("value", data.value);
				if (data.extendedLabel != null) json.put("extendedLabel", data.extendedLabel);
				// Null fields are omitted and a null type is written as NOTE, so fromJson rebuilds
				// the same item except that a null type comes back as NOTE.
				json.put("type", data.type == null ? ContactFieldType.NOTE.name() : data.type.name());
				return json;
			}
		});
	}

}
